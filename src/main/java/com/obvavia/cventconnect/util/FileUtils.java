package com.obvavia.cventconnect.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.data.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SyncFailedException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for reading, copying, deleting and unzipping files, and for building the app's
 * cache and media directory paths.
 */
public class FileUtils {

	/**
	 * Copy buffer for zip entries: 23 * 1024 = 23552 bytes.
	 */
	static final int BUFFER_SIZE = 23 * 1024;

	private static final String LOG_TAG = "FileUtils";

	/**
	 * Reads the whole file at the given path into a string.
	 */
	public static String loadFile(String fileName, Context context) throws IOException {
		// Sizes the buffer from available() and fills it with a single read, then decodes the
		// bytes with the platform default charset.
		StringBuilder buf = new StringBuilder();
		InputStream is = new FileInputStream(new File(fileName));
		byte[] buffer = new byte[is.available()];
		is.read(buffer);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(buffer);
		baos.close();
		is.close();
		buf.append(baos.toString());
		return buf.toString();
	}

	/**
	 * With raw set, fileName is a res/raw resource name without extension; otherwise it is a path
	 * inside assets.
	 */
	public static String loadFile(String fileName, boolean raw, Context context) throws IOException {
		StringBuilder buf = new StringBuilder();
		Resources resources = context.getResources();
		InputStream is;
		if (raw) {
			StringBuilder sb = new StringBuilder(context.getPackageName());
			sb.append(":raw/");
			sb.append(fileName);
			// The name is fully qualified as "<package>:raw/<name>", so the type and package
			// arguments are left null. An unknown name gives 0, and openRawResource then throws
			// Resources.NotFoundException.
			int rID = resources.getIdentifier(sb.toString(), null, null);
			is = resources.openRawResource(rID);
		} else {
			is = resources.getAssets().open(fileName);
		}
		byte[] buffer = new byte[is.available()];
		is.read(buffer);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(buffer);
		baos.close();
		is.close();
		buf.append(baos.toString());
		return buf.toString();
	}

	/**
	 * Depth-first, because File.delete only removes a directory once it is empty. Null is ignored,
	 * and a failed delete is not reported.
	 */
	static public void deleteFileOrDirectory(File fileOrDirectory) {
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles())
					deleteFileOrDirectory(child);
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * Recursive copy. mkdir creates only the last level, so the target's parent must already
	 * exist. Existing target files are overwritten.
	 */
	static public void copyFileOrDirectory(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists())
				targetLocation.mkdir();

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++)
				copyFileOrDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
		} else {
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			out.close();
		}
	}

	/**
	 * @param zipFile
	 * @param outputDirectory
	 * @return true if the unzip succeeded
	 */
	public static boolean unzip(File zipFile, File outputDirectory) {
		return unzip(zipFile, outputDirectory, false);
	}

	/**
	 * @param zipFile
	 * @param outputDirectory
	 * @return true if the unzip succeeded
	 */
	public static boolean unzip(File zipFile, File outputDirectory, boolean isSkin) {
		// The stream is closed in finally. Any exception from close is swallowed, including the
		// case where the file never opened and fis is still null.
		InputStream fis = null;
		try {
			try {
				fis = new FileInputStream(zipFile);
				return unzip(fis, outputDirectory, isSkin);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @param inputStream
	 * @param outputDirectory
	 * @return true if the unzip succeeded
	 */
	public static boolean unzip(InputStream inputStream, File outputDirectory) {
		return unzip(inputStream, outputDirectory, false);
	}

	/**
	 * @param inputStream
	 * @param outputDirectory
	 * @return true if the unzip succeeded
	 */
	public static boolean unzip(InputStream inputStream, File outputDirectory, boolean isSkin) {

		// Null arguments are logged rather than thrown, and the call reports failure.
		if (outputDirectory == null || inputStream == null) {
			new NullPointerException().printStackTrace();
			return false;
		}

		// An existing plain file at the output path is refused. A missing directory is created
		// with mkdir, so its parent must exist.
		if (outputDirectory.exists()) {
			if (outputDirectory.isDirectory()) {
			} else {
				new Exception("Tried to unzip into a file instead of a directory.").printStackTrace();
				return false;
			}
		} else {
			outputDirectory.mkdir();
		}

		ZipInputStream zipStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = null;

		try {
			while ((zipEntry = zipStream.getNextEntry()) != null) {
				String entryName = zipEntry.getName();
				// Skips entries such as "__MACOSX/..." and dot-files at the archive root.
				if (entryName.startsWith("__") || entryName.startsWith(".")) // exclude bogus
																				// artifacts/files/folders
																				// i.e., _MACOSX ...
				{
					continue;
				}

				File outputFile = new File(outputDirectory, entryName);
				// skip entries that would land outside the output directory
				if (!outputFile.getCanonicalPath().startsWith(outputDirectory.getCanonicalPath() + File.separator)) {
					continue;
				}
				String fileName = outputFile.getName();
				// Checks the last path segment as well, so nested dot-files, "__" files and
				// anything named "CTMap..." are skipped too.
				if (fileName.startsWith("__") || fileName.startsWith(".") || fileName.startsWith("CTMap")) {
					continue;
				}

				// Extract Database
				if (isSkin && fileName.endsWith(".sqlite")) {
					String dbName = fileName.substring(0, fileName.indexOf(".sqlite"));
					if (dbName.startsWith("db")) {
						dbName = dbName.replaceFirst("db", "");
					}

					DBHelper db = new DBHelper(EventApplication.getContext(), dbName);
					// getNextEntry on the next pass skips any bytes of this entry that
					// createDataBase left unread.
					db.createDataBase(zipStream);

					continue;
				}

				if (zipEntry.isDirectory()) {
					outputFile.mkdir();
				}
				// Entries can come before their directory entries, so parents are always created.
				outputFile.getParentFile().mkdirs();
				if (!zipEntry.isDirectory()) {
					FileOutputStream fos = new FileOutputStream(outputFile);
					int count;
					byte[] buffer = new byte[BUFFER_SIZE];
					// This -1 marks the end of the current entry, not of the archive.
					while ((count = zipStream.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}

					if (entryName.startsWith("db")) {
						fos.flush();
						// Syncing before close means a storage write failure surfaces as
						// SyncFailedException and makes the unzip return false.
						fos.getFD().sync();
						fos.close();
					} else {
						fos.flush();
						fos.getFD().sync();
						fos.close();
					}
				}

				// Extract Inner Zip
				if (isSkin && fileName.endsWith(".zip")) {
					if (fileName.startsWith("map-")) {
						InputStream in = null;
						try {
							in = new FileInputStream(outputFile);
							unzipMap(EventApplication.getContext(), outputFile.getName(), in, false);
						} catch (Exception e) {
							e.printStackTrace();
							// Stops the whole extraction, so later entries of the outer archive
							// are not written.
							return false;
						} finally {
							try {
								in.close();
							} catch (Exception e) {
							}
						}

						deleteFileOrDirectory(outputFile);
					} else {
						File newOutputDirectory = new File(outputDirectory, entryName.replace(".zip", ""));
						// The recursive call closes this FileInputStream through its own
						// ZipInputStream.
						boolean result = unzip(new FileInputStream(outputFile), newOutputDirectory, true);
						if (!result) {
							return false;
						}
						deleteFileOrDirectory(outputFile);
					}
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (SyncFailedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the ZipInputStream also closes the caller's inputStream, on success and
				// on failure alike.
				zipStream.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	/**
	 * This method, if necessary, creates the cache directory
	 * 
	 * @return A File object representing the cache directory
	 * 
	 */
	public static File getCacheDirectory(Context context, boolean doNotCreate) {
		return getCacheDirectory(context, null, false, doNotCreate);
	}

	/**
	 * This method, if necessary, creates the cache directory
	 * 
	 * @param context
	 * @param elevatedFolder Another folder which we are specifying (will be placed right under the root cache folder
	 * @return A File object representing the cache directory
	 * 
	 */
	public static File getCacheDirectory(Context context, String elevatedFolder, boolean doNotCreate) {
		return getCacheDirectory(context, elevatedFolder, false, doNotCreate);
	}

	/**
	 * This method, if necessary, creates the cache directory
	 * 
	 * @param context
	 * @param elevatedFolder Another folder which we are specifying (will be placed right under the root cache folder
	 * @param forceNoMedia Whether to place a .nomedia file in the directory on external storage
	 * @param doNotCreate Whether to skip creating the directory on external storage when it does not exist
	 * @return A File object representing the cache directory
	 * 
	 */
	public static File getCacheDirectory(Context context, String elevatedFolder, boolean forceNoMedia,
			boolean doNotCreate) {
		return getCacheDirectory(context, elevatedFolder, null, forceNoMedia, doNotCreate);
	}

	/**
	 * This method, if necessary, creates the cache directory
	 * 
	 * @param context
	 * @param elevatedFolder Another folder which we are specifying (will be placed right under the root cache folder
	 * @param subFolder Another sub folder which we are specifying (will be placed right under the elevatedFolder
	 * @param forceNoMedia Whether to place a .nomedia file in the directory on external storage
	 * @param doNotCreate Whether to skip creating the directory on external storage when it does not exist
	 * @return A File object representing the cache directory
	 * 
	 */
	public static File getCacheDirectory(Context context, String elevatedFolder, String subFolder, boolean forceNoMedia,
			boolean doNotCreate) {

		// External storage is used only when mounted read-write. Read-only is treated as
		// unavailable.
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		File root;
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			// Layout is <external>/<package>/[elevated/][sub/], always ending in a separator. Null
			// or empty folder names are left out.
			StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
			sb.append(File.separator);
			sb.append(context.getPackageName());
			sb.append(File.separator);
			if (!StringUtils.isNullOrEmpty(elevatedFolder)) {
				sb.append(elevatedFolder);
				sb.append(File.separator);
			}
			if (!StringUtils.isNullOrEmpty(subFolder)) {
				sb.append(subFolder);
				sb.append(File.separator);
			}
			root = new File(sb.toString());
			// doNotCreate applies only on external storage. The internal fallback below always
			// creates the directory.
			if (root.exists() == false && !doNotCreate) {
				root.mkdirs();
			}

			// The marker is appended to the directory path. It is not created if the directory is
			// missing, and any failure is ignored.
			if (forceNoMedia) {
				sb.append(".nomedia");
				File f = new File(sb.toString());
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException ioe) {
					}
				}
			}
		} else {
			// The internal cache path has no package segment and never gets a .nomedia file.
			StringBuilder sb = new StringBuilder(context.getCacheDir().getAbsolutePath());
			sb.append(File.separator);
			if (!StringUtils.isNullOrEmpty(elevatedFolder)) {
				sb.append(elevatedFolder);
				sb.append(File.separator);
			}
			if (!StringUtils.isNullOrEmpty(subFolder)) {
				sb.append(subFolder);
				sb.append(File.separator);
			}
			root = new File(sb.toString());
			if (root.exists() == false) {
				root.mkdirs();
			}
		}
		return root;
	}

	/**
	 * Cache directory for a feed, placed under a folder named after the client event ID
	 * 
	 * @param context
	 * @param clientEventID
	 * @param folder
	 * @param subFolder
	 * @param forceNoMedia
	 * @param doNotCreate
	 */
	public static File getFeedCacheDirectory(Context context, int clientEventID, String folder,
			String subFolder, boolean forceNoMedia, boolean doNotCreate) {
		// For example, event 42 with folder "news" gives the elevated folder "42/news".
		return getCacheDirectory(context, clientEventID + "/" + folder,
				subFolder, forceNoMedia, doNotCreate);
	}

	/**
	 * Returns null unless external storage is writable. mediaType 1 gives
	 * media/audio/notifications/, 0 gives media/wallpaper/, and any other value gives media/.
	 */
	public static File getMediaDirectory(Context context, int mediaType) {
		File root = null;

		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
			sb.append(File.separator);
			sb.append("media");
			sb.append(File.separator);
			// 1: notification sounds, 0: wallpaper
			if (mediaType == 1) {
				sb.append("audio");
				sb.append(File.separator);
				sb.append("notifications");
			} else if (mediaType == 0) {
				sb.append("wallpaper");
			}
			sb.append(File.separator);
			root = new File(sb.toString());
			if (root.exists() == false) {
				root.mkdirs();
			}
		}

		return root;
	}

	/**
	 * Returns whether or not the skin has been successfully unpacked
	 * 
	 * @param context
	 * @return true if the skin has been successfully unpacked
	 */
	public static boolean checkSkin(Context context) {
		File completedFile = null;

		// The skin is considered unpacked only when the marker
		// skins/<clientEventID>/.skin_completed exists. This call creates the directory as a side
		// effect.
		File directory = FileUtils.getCacheDirectory(context, "skins", EventApplication.getClientEventID(), true, false);

		completedFile = new File(directory.getPath(), ".skin_completed");

		if (completedFile.exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Unzips the map archive from the input stream into the map directory, unless it has already been unpacked or
	 * overwriting is forced
	 * 
	 * @param context
	 * @param mapName
	 * @param input
	 * @param forceOverwrite
	 * @throws Exception
	 */
	public static void unzipMap(Context context, String mapName, InputStream input, boolean forceOverwrite)
			throws Exception {
		// the map's own folder, as SeedMapView reads it: maps/<FileName>/ (callers pass "maps/<FileName>" or "map-<FileName>.zip")
		String fileName = new File(mapName).getName().replaceFirst("^map-", "").replaceFirst("\\.zip$", "");

		File completedFile = null;
		// For "map-hall.zip" the folder is maps/hall/ and the marker is ".hall_completed".
		File directory = FileUtils.getCacheDirectory(context, "maps", fileName, true, false);
		completedFile = new File(directory.getPath(), String.format(".%1$s_completed", fileName));
		if (!completedFile.exists() || forceOverwrite) {
			boolean status = FileUtils.unzip(input, directory, true);
			if (!status) {
				// No marker is written on failure, so the next call unzips again.
				throw new Exception();
			}

			try {
				// If the marker cannot be created, this is only logged, and the archive will be
				// unzipped again next time.
				completedFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unzips the slideshow archive unless slideshow.html already exists
	 * 
	 * @param context
	 * @param slideshowName
	 * @param input
	 * @throws Exception
	 */
	public static void unzipSlideshow(Context context, String slideshowName, InputStream input) throws Exception {

		File directory = FileUtils.getCacheDirectory(context, "slideshow", true, false);
		StringBuilder sb = new StringBuilder(directory.getPath());
		sb.append(File.separator);
		sb.append("slideshow.html");
		File f = new File(sb.toString());
		// slideshow.html is the only completion check, and the unzip result is ignored.
		if (!f.exists()) {
			FileUtils.unzip(input, directory, true);
		}
	}

	/**
	 * Tests if this application has been moved to an SDCard. NOTE: This does not test to see if the SD card is mounted.
	 * 
	 * @param context
	 * @return true if the application is installed on external storage
	 */
	@SuppressLint("SdCardPath")
	public static boolean isInstalledOnSDCard(Context context) {
		// call getPackageInfo(String, int) and check for FLAG_EXTERNAL_STORAGE in
		// the returned ApplicationInfo.flags
		if (AppConstants.SUPPORTS_ECLAIR) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				ApplicationInfo ai = pi.applicationInfo;
				return (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Path checks are the fallback when the flag check is unavailable or the package lookup
		// fails. Paths under /data/ count as internal.
		try {
			String path = context.getFilesDir().getAbsolutePath();
			if (path.startsWith("/data/")) {
				return false;
			} else if (path.contains("/mnt/")) {
				return true;
			} else if (path.contains("/sdcard/")) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static int getLatestDatabaseVersion(Context ctx) {
		Resources resources = ctx.getResources();
		// Prefers raw "db4507" and returns -100 when it exists. Otherwise it tries db4507_0,
		// db4507_100 and so on in steps of 100, and returns the first suffix found. With no match,
		// the loop ends at 10100.
		int startingVersion = -100;
		int rDB;
		rDB = resources.getIdentifier(String.format("db%1$s", "4507"),
				"raw", ctx.getPackageName());
		if (rDB == 0) {
			do {
				startingVersion += 100;
				rDB = resources.getIdentifier(
						String.format("db%1$s_%2$s", "4507",
								startingVersion), "raw", ctx.getPackageName());
			} while (rDB == 0 && startingVersion <= 10000);
		}

		// Also shown when a match is found at 10000 or 10100.
		if (startingVersion >= 10000) {
			Toast.makeText(ctx, "No valid database found.", Toast.LENGTH_SHORT).show();
		}

		return startingVersion;
	}

	/**
	 * This uses skin resources
	 * 
	 * @param ctx
	 * @param image
	 * @param imagesDirectory
	 * @return
	 */
	public static Drawable getDrawable(Context ctx, String image, String imagesDirectory) {

		String archive = SeedPreferences.getSelectedSkin(ctx);
		String cloudPath = null;
		Resources res = ctx.getResources();
		Drawable d = null;
		if (StringUtils.isNullOrEmpty(imagesDirectory)) {
			File externalFilesDirectory = FileUtils.getCacheDirectory(ctx, "skins", false, true);
			// cloudPath is a format string whose %1$s takes the image name. A caller-supplied
			// imagesDirectory must contain %1$s as well.
			cloudPath = String.format("%1$s/%2$s/%3$s", externalFilesDirectory.getPath(), archive, "%1$s");
		} else {
			cloudPath = imagesDirectory;
		}

		File imageFile = new File(String.format(cloudPath, image));
		if (imageFile.exists()) {
			d = new BitmapDrawable(res, String.format(cloudPath, image));
			Rect rect = SeedUtils.getScaledRectFromDrawable(d);
			d.setBounds(rect);
		} else {
			try {
				// Falls back to the drawable named by the text before the first dot, so "logo.png"
				// becomes "logo". An unknown name throws, and null is returned.
				d = res.getDrawable(res.getIdentifier(image.split("[.]")[0], "drawable", ctx.getPackageName()));
				Rect rect = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				d.setBounds(rect);
			} catch (Resources.NotFoundException e) {
				Log.w(LOG_TAG, image + " not found in resources!");
			}
		}

		return d;
	}

	public static Drawable getDrawable(Context ctx, String image) {
		return getDrawable(ctx, image, null);
	}

	/**
	 * Plain concatenation, so CloudDirectory needs a trailing slash. With the empty default the
	 * result is relative, such as "Images/<size>/".
	 */
	public static String getImageDirectory(Context ctx, String imageSize) {
		SharedPreferences settings = SeedPreferences.getSettings(ctx);
		String cloudDirectory = settings.getString("CloudDirectory", "");
		StringBuilder sb = new StringBuilder(cloudDirectory);
		sb.append("Images/");
		sb.append(imageSize);
		sb.append("/");
		return sb.toString();
	}
}
