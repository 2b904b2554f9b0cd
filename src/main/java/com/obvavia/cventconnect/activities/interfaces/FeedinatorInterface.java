/*
 * Declares a generic fetch contract that takes a callback of this same interface type, plus hooks
 * for results and cancellation.
 */
package com.obvavia.cventconnect.activities.interfaces;

import java.io.File;

public interface FeedinatorInterface {
	public abstract <T> void startFeedinatorFetch(T service, T url, FeedinatorInterface callback, Long searchDelay, boolean isPost);
	public abstract <T> void feedinatorResults(T results);
	public abstract <T> void feedinatorCancelled(T results);	
	/**
	 * Plain holder for an id, result text, last-modified text and a file, all as public mutable
	 * fields.
	 */
	public static class FeedinatorInterfaceObject {
		public long id;
		public String resultString;
		public String lastModifiedDateString;
		public File file;
	}
}
