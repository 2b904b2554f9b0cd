/*
 * Returns an id that stays the same across launches. The first call writes a random UUID to a file
 * unless the file exists, then reads the whole file back as the id and caches it in a static
 * field.
 */
package com.obvavia.cventconnect.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A unique id for this installation of the app, kept in a file in the app's files folder
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	/**
	 * Synchronized so two first calls cannot both create the file. An I/O failure becomes a
	 * RuntimeException and leaves the id uncached, so a later call tries again.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
