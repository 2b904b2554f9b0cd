/*
 * Starts a restful fetch after an optional delay and receives generic results or a cancellation.
 */
package com.obvavia.cventconnect.activities.interfaces;

public interface iRestfulInterface {
	public void startRestfulFetch(Long searchDelay);
	public <T> void restfulResults(T results);
	public <T> void restfulCancelled(T results);
}
