/*
 * Maintains a content tree under a "photoflair" cache folder. It unzips HTML and starter-pack
 * archives into that tree, reads and writes the JSON files kept in its scripts folder, and
 * rebuilds those files from the pack folders on disk. Assets and gallery JSON are stored wrapped
 * in a getAssetsJSON(...); or getGalleryJSON(...); call, which the readers strip before Jackson
 * parses them; the download queue is stored as plain JSON. Most path helpers return String.format
 * templates ending in %1$s, which callers fill with a file or pack name. To sync,
 * compareLocalAssetsToRemoteAssets merges remote packs into local, generateDownloadQueue lists
 * packs whose version trails their store version, and updateVersionForNewlyDownloadedPacks raises
 * versions after download.
 */
package com.obvavia.cventconnect.photoflair.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.obvavia.cventconnect.photoflair.Constants;
import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.objects.AssetsObject;
import com.obvavia.cventconnect.photoflair.objects.DownloadObject;
import com.obvavia.cventconnect.photoflair.objects.DownloadQueueObject;
import com.obvavia.cventconnect.photoflair.objects.FrameObject;
import com.obvavia.cventconnect.photoflair.objects.StickerObject;
import com.obvavia.cventconnect.photoflair.objects.StockPhotoObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.type.TypeReference;

/**
 * Stateless holder: every member is static and each call builds its own mapper, streams and paths,
 * so methods can be called in any order as long as the files they read already exist.
 */
public class PfFileUtils {
    /**
     * Chunk size for copying each zip entry to disk, 23 * 1024 = 23552 bytes; copyFileOrDirectory
     * uses its own 1024-byte buffer instead.
     */
    static final int BUFFER_SIZE = 23 * 1024;

    /**
     * Picks both the wrapper text and the target file in saveJsonStringToFile: ASSETS and GALLERY
     * get a function-call wrapper and DOWNLOAD_QUEUE is written bare.
     */
    public enum JsonType {
        GALLERY, ASSETS, DOWNLOAD_QUEUE
    }

    /**
     * Copies recursively: a plain file is streamed to the target and replaces any existing file,
     * while a directory is recreated and each child is copied into the matching path. IOExceptions
     * from opening, reading or writing propagate to the caller, and a partial copy stays on disk.
     */
    public static void copyFileOrDirectory(File oSourceLocation, File oTargetLocation) throws IOException {

        if (!oSourceLocation.isDirectory()) {
            InputStream oIn = new FileInputStream(oSourceLocation);
            OutputStream oOut = new FileOutputStream(oTargetLocation);
            byte[] oBuf = new byte[1024];
            int nLen;
            // The loop ends when read returns -1 at end of file.
            while ((nLen = oIn.read(oBuf)) > 0) {
                oOut.write(oBuf, 0, nLen);
            }
            oIn.close();
            oOut.close();
        } else {
            // mkdir creates only the last level, so the target's parent directory must already
            // exist for the copy into it to succeed.
            if (!oTargetLocation.exists())
                oTargetLocation.mkdir();
            // Child names are joined to both the source and the target, so the target mirrors the
            // source layout one level at a time.
            String[] oChildren = oSourceLocation.list();
            for (int i = 0; i < oChildren.length; i++) {
                copyFileOrDirectory(new File(oSourceLocation, oChildren[i]), new File(oTargetLocation, oChildren[i]));
            }
        }
    }

    /**
     * Deletes depth-first: children go before their parent because File.delete does not remove a
     * non-empty directory. A null argument does nothing, and delete results are not checked, so a
     * failed removal is silent.
     */
    public static void deleteFileOrDirectory(File oFileObject) {
        if (oFileObject != null) {
            if (oFileObject.isDirectory()) {
                File[] oChildren = oFileObject.listFiles();
                int nTotalFiles = oChildren.length;
                for (int i = 0; i < nTotalFiles; i++) {
                    deleteFileOrDirectory(oChildren[i]);
                }
            }
            oFileObject.delete();
        }
    }

    /**
     * Extracts a zip stream into oOPDirectory and returns true only if every entry is processed
     * without an IOException. Null arguments or an output path that is an existing file print a
     * stack trace and return false. The output directory is made with mkdir, one level only, when
     * it is missing. The finally block closes the ZipInputStream on every path once extraction has
     * started, which also closes the caller's inputStream.
     */
    public static boolean unzipHTML(InputStream inputStream, File oOPDirectory) {
        boolean bSuccess = false;

        // Ensure output parameters are valid.
        if (oOPDirectory == null || inputStream == null) {
            new NullPointerException().printStackTrace();
            return bSuccess;
        }

        ZipInputStream oZipInput;
        if (oOPDirectory.exists()) {
            if (!oOPDirectory.isDirectory()) {
                new Exception("Tried to unzip into a file instead of a directory.").printStackTrace();
                return bSuccess;
            }
        } else {
            oOPDirectory.mkdir();
        }
        // ZipInputStream decodes entries one after another from the raw stream; reads below return
        // only the bytes of the current entry.
        oZipInput = new ZipInputStream(inputStream);

        try {
            while (true) {
                // getNextEntry returns null after the last entry, which is the only normal way out
                // of the loop.
                ZipEntry oZipEntry = oZipInput.getNextEntry();
                if (oZipEntry == null) {
                    break;
                }

                // The entry name is a relative path such as "images/a.png". The canonical-path
                // check below resolves ".." segments, so "../x.txt" lands outside oOPDirectory and
                // is skipped. The appended separator stops a sibling directory such as "out2" from
                // matching "out".
                String strPath = oZipEntry.getName();

                // Ignore __MACOSX and hidden entries
                if (strPath.startsWith("__") || strPath.startsWith("."))
                    continue;

                // Create real file paths
                File oOutputFile = new File(oOPDirectory, strPath);
                // Skip entries that would end up outside the output directory
                if (!oOutputFile.getCanonicalPath().startsWith(oOPDirectory.getCanonicalPath() + File.separator))
                    continue;
                // This second hidden-name test looks at the last path component, so nested names
                // such as "images/.hidden" or "a/__x" are skipped even though the full path passed
                // the first test.
                String strOPFileName = oOutputFile.getName();
                // Ignore individual __MACOSX files
                if (strOPFileName.startsWith("__") || strOPFileName.startsWith("."))
                    continue;

                // If folder, make if not already there
                if (oZipEntry.isDirectory()) {
                    // mkdir makes a single level; for a nested directory entry whose parent is
                    // missing, the mkdirs call below creates only the parent, and later file
                    // entries still get their folders that way.
                    oOutputFile.mkdir();
                }

                /*
                 * If any of these are true, images and other resource will be shown in gallery viewers and such. This
                 * prevents that from happening.
                 */
                if (strPath.equals("css/") || strPath.equals("images/") || strPath.equals("scripts/")
                        || strPath.equals("themes/")) {
                    // Only the exact top-level directory entries match: "images/" does,
                    // "images/a.png" does not. An archive with no explicit directory entries
                    // therefore gets no .nomedia files. The folder was created by the mkdir just
                    // above, so the marker file can be made inside it.
                    String noMediaFile = oOutputFile.getAbsolutePath() + "/.nomedia";
                    File oNoMedia = new File(noMediaFile);
                    if (!oNoMedia.exists()) {
                        try {
                            // A failure here is only logged, and extraction goes on with the next
                            // steps.
                            oNoMedia.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Create parent folders to ensure desired output path exists
                File oOutputFileFolder = oOutputFile.getParentFile();
                // getParentFile is not null here because every output path is built under
                // oOPDirectory; mkdirs creates every missing level.
                oOutputFileFolder.mkdirs();

                if (!oZipEntry.isDirectory()) {
                    // FileOutputStream truncates an existing file, so re-extracting over an
                    // earlier copy replaces each file's content.
                    FileOutputStream oFileOut = new FileOutputStream(oOutputFile);
                    byte[] oBuffer = new byte[BUFFER_SIZE];
                    int nReadBytes;
                    // read returns -1 at the end of the current entry, not the archive, so this
                    // loop copies exactly one entry.
                    while ((nReadBytes = oZipInput.read(oBuffer)) != -1) {
                        oFileOut.write(oBuffer, 0, nReadBytes);
                    }
                    oFileOut.flush();
                    // flush and then sync push the bytes to the storage device before close. A
                    // failure raises SyncFailedException, which is caught separately below.
                    oFileOut.getFD().sync();
                    oFileOut.close();
                }

            }
            // Set only after the loop ends; any exception leaves the result false, but files
            // already written stay on disk.
            bSuccess = true;
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } catch (SyncFailedException sf) {
            sf.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                // Errors on close are ignored so they cannot change the returned result.
                oZipInput.close();
            } catch (IOException ioe) {
            }
        }

        return bSuccess;
    }

    /**
     * Extracts a starter-pack zip like unzipHTML, with two differences. The assets JSON file at
     * the archive root is redirected into scripts/. An images folder is ensured before any
     * sticker, frame or stock-photo entry. No .nomedia markers are written. Returns true only when
     * every entry is handled without an IOException, and the stream is closed in every case once
     * extraction starts.
     */
    public static boolean unzipStarterPack(InputStream inputStream, File oOPDirectory) {
        boolean bSuccess = false;

        // Ensure output parameters are valid.
        if (oOPDirectory == null || inputStream == null) {
            new NullPointerException().printStackTrace();
            return bSuccess;
        }

        ZipInputStream oZipInput;
        if (oOPDirectory.exists()) {
            if (!oOPDirectory.isDirectory()) {
                new Exception("Tried to unzip into a file instead of a directory.").printStackTrace();
                return bSuccess;
            }
        } else {
            oOPDirectory.mkdir();
        }
        // From here on the finally block owns closing, including for the early returns inside the
        // loop.
        oZipInput = new ZipInputStream(inputStream);

        try {
            // Holds the same File as oOPDirectory; the scripts and images folders are built from
            // it.
            File oOriginalOOPDirectory = oOPDirectory;
            while (true) {
                ZipEntry oZipEntry = oZipInput.getNextEntry();
                if (oZipEntry == null) {
                    break;
                }

                String strPath = oZipEntry.getName();

                // Ignore __MACOSX and hidden entries
                if (strPath.startsWith("__") || strPath.startsWith("."))
                    continue;

                // If scripts JSON, goes in the scripts folder
                if (strPath.equals(Constants.STRING_LOCAL_ASSETS_JSON_FILE)) {
                    // Only an entry whose whole name equals the assets file name, so one at the
                    // archive root, is moved. Prefixing "scripts/" makes the output path below
                    // land in that folder. If "scripts" exists as a plain file the method returns
                    // false, and the finally still closes the stream.
                    File oScriptsDirectory = new File(oOriginalOOPDirectory.getPath() + "/scripts");
                    strPath = "scripts/" + strPath;
                    if (oScriptsDirectory.exists()) {
                        if (!oScriptsDirectory.isDirectory()) {
                            new Exception("Tried to unzip into a file instead of a directory.").printStackTrace();
                            return false;
                        }
                    } else {
                        oScriptsDirectory.mkdir();
                    }
                }

                // Make sure the images folder exists for stickers, frames and stock photos
                if (strPath.startsWith("stickers") || strPath.startsWith("frames")
                        || strPath.startsWith("stockPhotos")) {
                    // The prefix test has no slash, so any name starting "stickers", "frames" or
                    // "stockPhotos" triggers it. Only the images folder is created; the entry's
                    // own path is left as it is.
                    File oImagesDirectory = new File(oOriginalOOPDirectory.getPath() + "/images");
                    if (oImagesDirectory.exists()) {
                        if (!oImagesDirectory.isDirectory()) {
                            new Exception("Tried to unzip into a file instead of a directory.").printStackTrace();
                            return false;
                        }
                    } else {
                        oImagesDirectory.mkdir();
                    }
                }

                // Create real file paths
                File oOutputFile = new File(oOPDirectory, strPath);
                // Skip entries that would end up outside the output directory
                if (!oOutputFile.getCanonicalPath().startsWith(oOPDirectory.getCanonicalPath() + File.separator))
                    continue;
                // Tests the last path component, as in unzipHTML, so a hidden file nested in a
                // folder is skipped.
                String strOPFileName = oOutputFile.getName();
                // Ignore individual __MACOSX files
                if (strOPFileName.startsWith("__") || strOPFileName.startsWith("."))
                    continue;

                // If folder, make if not already there
                if (oZipEntry.isDirectory()) {
                    // Directory entries make one level here; the parent mkdirs below covers
                    // missing ancestors.
                    oOutputFile.mkdir();
                }

                // Create parent folders to ensure desired output path exists
                File oOutputFileFolder = oOutputFile.getParentFile();
                oOutputFileFolder.mkdirs();

                // File entries are copied in BUFFER_SIZE chunks, synced to storage and closed
                // before the next entry is read.
                if (!oZipEntry.isDirectory()) {
                    FileOutputStream oFileOut = new FileOutputStream(oOutputFile);
                    byte[] oBuffer = new byte[BUFFER_SIZE];
                    int nReadBytes;
                    while ((nReadBytes = oZipInput.read(oBuffer)) != -1) {
                        oFileOut.write(oBuffer, 0, nReadBytes);
                    }
                    oFileOut.flush();
                    oFileOut.getFD().sync();
                    oFileOut.close();
                }

            }
            // Reached only when the whole archive was read; an exception leaves false with earlier
            // files kept.
            bSuccess = true;
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } catch (SyncFailedException sf) {
            sf.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                oZipInput.close();
            } catch (IOException ioe) {
            }
        }

        return bSuccess;
    }

    /**
     * Reads a whole assets file, strips the getAssetsJSON( ... ); wrapper written by
     * saveJsonStringToFile, and parses the rest with Jackson. Example:
     * 'getAssetsJSON({"version":3});' becomes '{"version":3}'. Every ");" and newline in the text
     * is removed, including any inside string values. Returns null when the file cannot be opened
     * or read, or when parsing fails.
     */
    public static AssetsObject convertFileToAssetsObject(File oFileToBeConverted) {
        AssetsObject oAssetsObject = null;
        String strObjectString = null;

        try {
            FileInputStream inputStream = new FileInputStream(oFileToBeConverted);

            // The buffer is sized from available() and filled by one read call; the bytes are
            // decoded with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            inputStream.close();

            strObjectString = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null here means the file could not be opened or read, for example because it does not
        // exist yet.
        if (strObjectString == null) {
            return null;
        }

        strObjectString = strObjectString.replace("getAssetsJSON(", "");
        strObjectString = strObjectString.replace(");", "");
        strObjectString = strObjectString.replace("\n", "");

        // Parse errors are printed and leave the result null, so callers get null on both read and
        // parse failure.
        ObjectMapper om = new ObjectMapper();
        TypeReference<AssetsObject> tpRef = new TypeReference<AssetsObject>() {
        };
        try {
            oAssetsObject = om.readValue(strObjectString, tpRef);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return oAssetsObject;
    }

    /**
     * Same read, strip and parse steps as convertFileToAssetsObject, but for the gallery file. Its
     * content is a list of maps such as {"thumb":"galleryPhotos/x.jpg"}, the shape written by
     * updateGalleryJsonWithGalleryFolderContent. Returns null on read or parse failure.
     */
    public static ArrayList<HashMap<String, String>> fetchCurrentGalleryObject(File oFileToBeConverted) {
        ArrayList<HashMap<String, String>> oGalleryObject = null;
        String strObjectString = null;

        try {
            FileInputStream inputStream = new FileInputStream(oFileToBeConverted);

            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            inputStream.close();

            strObjectString = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (strObjectString == null) {
            return null;
        }

        strObjectString = strObjectString.replace("getGalleryJSON(", "");
        strObjectString = strObjectString.replace(");", "");
        strObjectString = strObjectString.replace("\n", "");

        ObjectMapper om = new ObjectMapper();
        TypeReference<ArrayList<HashMap<String, String>>> tpRef = new TypeReference<ArrayList<HashMap<String, String>>>() {
        };
        try {
            oGalleryObject = om.readValue(strObjectString, tpRef);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return oGalleryObject;
    }

    /**
     * Loads the download queue from the scripts folder. No wrapper is stripped because
     * saveJsonStringToFile writes DOWNLOAD_QUEUE without one. Returns null for a null context, a
     * missing or unreadable file, or invalid JSON.
     */
    public static DownloadQueueObject fetchCurrentDownloadQueue(Context oContext) {
        if (oContext == null) {
            return null;
        }
        // String.format fills the %1$s of the scripts template with the queue file name, giving
        // ".../photoflair/scripts/<name>".
        File oGalleryFile = new File(String.format(getPfScriptsJSONPath(oContext.getApplicationContext()),
                Constants.STRING_LOCAL_DOWNLOAD_QUEUE_JSON_FILE));
        DownloadQueueObject oDownloadQueueObject = null;
        String strObjectString = null;

        try {
            FileInputStream inputStream = new FileInputStream(oGalleryFile);

            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            inputStream.close();

            strObjectString = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (strObjectString != null) {
            ObjectMapper om = new ObjectMapper();
            TypeReference<DownloadQueueObject> tpRef = new TypeReference<DownloadQueueObject>() {
            };
            try {
                oDownloadQueueObject = om.readValue(strObjectString, tpRef);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return oDownloadQueueObject;
    }

    /**
     * Serializes pDataObject with Jackson, wraps it for ASSETS or GALLERY, and writes it over the
     * matching file in the scripts folder. Returns false for a null context, a serialization
     * error, a null type or an IOException on write. The scripts folder must already exist:
     * neither this method nor the path helper creates it, and with it missing the file cannot be
     * created, giving false.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean saveJsonStringToFile(Context oContext, JsonType eJsonType, Object pDataObject) {
        if (oContext == null) {
            return false;
        }

        ObjectMapper om = new ObjectMapper();
        ObjectWriter ow = om.writer();

        String strJSONString;
        try {
            // Serialization runs before the type is checked, so a null type still costs a full
            // serialization before returning false.
            strJSONString = ow.writeValueAsString(pDataObject);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        StringBuilder sbJSON = new StringBuilder();

        // Example: ASSETS with {"v":1} gives 'getAssetsJSON({"v":1});', which
        // convertFileToAssetsObject strips back to {"v":1}.
        if (eJsonType == JsonType.ASSETS) {
            sbJSON.append("getAssetsJSON(");
        } else if (eJsonType == JsonType.GALLERY) {
            sbJSON.append("getGalleryJSON(");
        }
        sbJSON.append(strJSONString);
        // The closing ");" is added for both wrapped types and skipped for the bare queue.
        if (eJsonType != JsonType.DOWNLOAD_QUEUE) {
            sbJSON.append(");");
        }

        File oJSONFile = null;
        if (eJsonType == JsonType.ASSETS) {
            oJSONFile = new File(String.format(getPfScriptsJSONPath(oContext.getApplicationContext()),
                    Constants.STRING_LOCAL_ASSETS_JSON_FILE));
        } else if (eJsonType == JsonType.GALLERY) {
            oJSONFile = new File(String.format(getPfScriptsJSONPath(oContext.getApplicationContext()),
                    Constants.STRING_LOCAL_GALLERY_JSON_FILE));
        } else if (eJsonType == JsonType.DOWNLOAD_QUEUE) {
            oJSONFile = new File(String.format(getPfScriptsJSONPath(oContext.getApplicationContext()),
                    Constants.STRING_LOCAL_DOWNLOAD_QUEUE_JSON_FILE));
        } else {
            // Reached only when eJsonType is null, since all three enum values are handled above.
            return false;
        }

        try {
            // createNewFile returns false for an existing file, which is harmless: FileWriter then
            // truncates it and the new content replaces the old.
            oJSONFile.createNewFile();

            FileWriter oFW = new FileWriter(oJSONFile);
            oFW.write(sbJSON.toString());
            oFW.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns an assets file into the local assets JSON. Each pack's version is copied into its
     * store version, and with the flag set the version is reset to 0, the value the rest of this
     * file reads as not yet downloaded. Example: a frame at version 4 becomes store version 4 and
     * version 0. Despite its name the flag applies to frames and stock photos too. The result
     * overwrites the local assets file; returns false if the input cannot be parsed or the save
     * fails.
     */
    public static boolean addStoreVersionToAssetsJson(Context oContext, File oAssetsObjFile,
                                                      boolean bResetStickerVersions) {
        if (oContext == null) {
            return false;
        }
        AssetsObject oRemoteAssetsObject = convertFileToAssetsObject(oAssetsObjFile);
        if (oRemoteAssetsObject == null) {
            return false;
        }

        HashMap<String, StickerObject> oStickerObjectHash = oRemoteAssetsObject.getStickerHash();
        HashMap<String, FrameObject> oFrameObjectHash = oRemoteAssetsObject.getFrameHash();
        HashMap<String, StockPhotoObject> oStockPhotoObjectHash = oRemoteAssetsObject.getStockPhotoHash();
        // The store version must be copied before the reset, or it would receive 0 as well.
        for (StickerObject oStickerObject : oStickerObjectHash.values()) {
            oStickerObject.setStoreVersion(oStickerObject.getVersion());
            if (bResetStickerVersions) {
                oStickerObject.setVersion(0);
            }
        }
        for (FrameObject oFrameObject : oFrameObjectHash.values()) {
            oFrameObject.setStoreVersion(oFrameObject.getVersion());
            if (bResetStickerVersions) {
                oFrameObject.setVersion(0);
            }
        }
        for (StockPhotoObject oStockPhotoObject : oStockPhotoObjectHash.values()) {
            oStockPhotoObject.setStoreVersion(oStockPhotoObject.getVersion());
            if (bResetStickerVersions) {
                oStockPhotoObject.setVersion(0);
            }
        }

        return saveJsonStringToFile(oContext, JsonType.ASSETS, oRemoteAssetsObject);
    }

    /**
     * Rebuilds pack file lists in the local assets JSON from the folders on disk, sets the config
     * flags, regenerates the download queue and saves the assets file. Returns false for a null
     * context, an unreadable local file or a failed save.
     */
    public static boolean updateAssetsJsonWithDownloadedPacksInfo(Context oContext) {
        if (oContext == null) {
            return false;
        }

        AssetsObject oLocalAssetsObject = convertFileToAssetsObject(new File(String.format(
                getPfScriptsJSONPath(oContext.getApplicationContext()), Constants.STRING_LOCAL_ASSETS_JSON_FILE)));

        if (oLocalAssetsObject == null) {
            return false;
        }

        // Add frameRequired key to assets.json
        Boolean bAutoFrameEnabled = PhotoFlairInstance.getInstance().isAutoFrameEnabled();
        // Records the instance's auto-frame setting in config so it is saved along with the pack
        // data.
        oLocalAssetsObject.getConfig().put("frameRequired", bAutoFrameEnabled);

        // Wipe out existing stickers config, then rebuild from folder
        HashMap<String, StickerObject> oStickerObjectHash = oLocalAssetsObject.getStickerHash();
        int nTotalStickerFiles = 0;
        for (Map.Entry<String, StickerObject> oStickerHashEntry : oStickerObjectHash.entrySet()) {
            // The stickers template is filled with the pack key, so key "party" gives
            // ".../images/stickers/party".
            File oStickerFolder = new File(String.format(getPfStickersPath(oContext), oStickerHashEntry.getKey()));
            File[] oStickerFiles = oStickerFolder.listFiles();
            StickerObject oStickerObject = oStickerHashEntry.getValue();
            if (oStickerFiles != null && oStickerFiles.length > 0) {
                ArrayList<String> strStickerArray = new ArrayList<String>();
                for (File oStickerFile : oStickerFiles) {
                    String strStickerFileName = oStickerFile.getName();
                    // Any file name containing "-pack" is left out of the file list and out of the
                    // count.
                    if (strStickerFileName.contains("-pack")) {
                        continue;
                    }
                    strStickerArray.add(strStickerFileName);
                }
                oStickerObject.setFiles(strStickerArray);
                nTotalStickerFiles += strStickerArray.size();
            } else {
                // A missing or empty folder marks the pack as not downloaded; its existing file
                // list is left unchanged in this branch.
                oStickerObject.setVersion(0);
            }
        }
        // The flag is true when at least one sticker file was counted across all packs.
        if (nTotalStickerFiles <= 0) {
            oLocalAssetsObject.getConfig().put("stickers", false);
        } else {
            oLocalAssetsObject.getConfig().put("stickers", true);
        }

        // Wipe out existing frames config, then rebuild from folder
        HashMap<String, FrameObject> oFrameObjectHash = oLocalAssetsObject.getFrameHash();
        int nTotalFrameFiles = 0;
        for (Map.Entry<String, FrameObject> oFrameHashEntry : oFrameObjectHash.entrySet()) {
            File oFrameFolder = new File(String.format(getPfFramesPath(oContext), oFrameHashEntry.getKey()));
            File[] oFrameFiles = oFrameFolder.listFiles();
            FrameObject oFrameObject = oFrameHashEntry.getValue();
            if (oFrameFiles != null && oFrameFiles.length > 0) {
                ArrayList<String> strFrameArray = new ArrayList<String>();
                for (File oFrameFile : oFrameFiles) {
                    String strFrameFileName = oFrameFile.getName();
                    if (strFrameFileName.contains("-pack")) {
                        continue;
                    }
                    strFrameArray.add(strFrameFileName);
                }
                nTotalFrameFiles += strFrameArray.size();
                oFrameObject.setFiles(strFrameArray);
            } else {
                oFrameObject.setVersion(0);
            }
        }
        // With auto frame on, one frame file is not counted. Example: auto frame on and a single
        // frame file leaves a count of 0, so "frames" is false.
        if (bAutoFrameEnabled) {
            nTotalFrameFiles--;
        }
        if (nTotalFrameFiles <= 0) {
            oLocalAssetsObject.getConfig().put("frames", false);
        } else {
            oLocalAssetsObject.getConfig().put("frames", true);
        }

        // Wipe out existing stock photos config, then rebuild from folder
        HashMap<String, StockPhotoObject> oStockPhotoObjectHash = oLocalAssetsObject.getStockPhotoHash();
        for (Map.Entry<String, StockPhotoObject> oStockPhotoHashEntry : oStockPhotoObjectHash.entrySet()) {
            File oStockPhotoFolder = new File(String.format(getPfStockPhotosPath(oContext),
                    oStockPhotoHashEntry.getKey()));
            File[] oStockPhotoFiles = oStockPhotoFolder.listFiles();
            StockPhotoObject oStockPhotoObject = oStockPhotoHashEntry.getValue();
            if (oStockPhotoFiles != null && oStockPhotoFiles.length > 0) {
                ArrayList<HashMap<String, String>> oImageArray = new ArrayList<HashMap<String, String>>();
                for (File oStockPhotoFile : oStockPhotoFiles) {
                    String strStockPhotoFileName = oStockPhotoFile.getName();
                    if (strStockPhotoFileName.contains("-pack")) {
                        continue;
                    }
                    HashMap<String, String> pImageHash = new HashMap<String, String>();
                    // Stock photo entries store a path relative to the base folder,
                    // "images/stockPhotos/<key>/<name>", whereas stickers and frames store bare
                    // file names; no config flag is set for stock photos.
                    pImageHash.put("image", "images/stockPhotos/" + oStockPhotoHashEntry.getKey() + "/"
                            + strStockPhotoFileName);
                    oImageArray.add(pImageHash);
                }
                oStockPhotoObject.setFiles(oImageArray);
            } else {
                oStockPhotoObject.setVersion(0);
            }
        }

        // The queue is built from this in-memory object, so it reflects the versions just reset to
        // 0. Its result is ignored; only the assets save decides the return value.
        generateDownloadQueue(oContext, oLocalAssetsObject);

        return saveJsonStringToFile(oContext, JsonType.ASSETS, oLocalAssetsObject);
    }

    /**
     * Writes the gallery JSON with one {"thumb": "galleryPhotos/<name>"} entry per item in the
     * gallery folder and returns how many items were listed. A null context returns 0 and writes
     * nothing. A missing or empty folder writes 'getGalleryJSON([]);' and returns 0. The save
     * result is not checked, and subfolders are counted and listed like files.
     */
    public static int updateGalleryJsonWithGalleryFolderContent(Context oContext) {
        if (oContext == null) {
            return 0;
        }

        // Formatting the template with "" yields the gallery folder path itself, ending in
        // "/galleryPhotos/".
        File oGalleryFolder = new File(String.format(getPfGalleryPhotosPath(oContext), ""));
        File[] oGalleryFiles = oGalleryFolder.listFiles();
        ArrayList<HashMap<String, String>> oJSONArray = new ArrayList<HashMap<String, String>>();
        if (oGalleryFiles != null && oGalleryFiles.length > 0) {
            for (File oGalleryImageFile : oGalleryFiles) {
                String strGalleryImageFileName = oGalleryImageFile.getName();
                HashMap<String, String> pImageHash = new HashMap<String, String>();
                pImageHash.put("thumb", "galleryPhotos/" + strGalleryImageFileName);
                oJSONArray.add(pImageHash);
            }
            saveJsonStringToFile(oContext, JsonType.GALLERY, oJSONArray);
            return oGalleryFiles.length;
        } else {
            saveJsonStringToFile(oContext, JsonType.GALLERY, oJSONArray);
            return 0;
        }
    }

    /**
     * Builds a fresh queue of packs whose version is below their store version and writes it bare
     * to the queue file. When oLocalAssetsObject is null it is loaded from the local assets file;
     * if that also fails, false is returned and no queue file is written. With the store enabled,
     * stickers need a non-zero version to be queued: version 1 with store version 2 is queued,
     * version 0 with store version 2 is not. With the store disabled, any trailing version is
     * queued.
     */
    public static boolean generateDownloadQueue(Context oContext, AssetsObject oLocalAssetsObject) {
        if (oContext == null) {
            return false;
        }

        if (oLocalAssetsObject == null) {
            oLocalAssetsObject = convertFileToAssetsObject(new File(String.format(
                    getPfScriptsJSONPath(oContext.getApplicationContext()), Constants.STRING_LOCAL_ASSETS_JSON_FILE)));
        }

        // A new object each call, so packs that are now up to date drop out of the saved queue.
        DownloadQueueObject oDownloadQueueObject = new DownloadQueueObject();

        if (oLocalAssetsObject != null) {
            HashMap<String, StickerObject> oStickerObjectHash = oLocalAssetsObject.getStickerHash();
            for (Map.Entry<String, StickerObject> oStickerHashEntry : oStickerObjectHash.entrySet()) {
                // Read on every entry, so the store setting is taken from the instance at call
                // time.
                if (!PhotoFlairInstance.getInstance().isStoreEnabled()) {
                    if (oStickerHashEntry.getValue().getVersion() < oStickerHashEntry.getValue().getStoreVersion()) {
                        oDownloadQueueObject.getStickerHash().put(oStickerHashEntry.getKey(),
                                oStickerHashEntry.getValue());
                    }
                } else {
                    if (oStickerHashEntry.getValue().getVersion() != 0
                            && oStickerHashEntry.getValue().getVersion() < oStickerHashEntry.getValue()
                            .getStoreVersion()) {
                        oDownloadQueueObject.getStickerHash().put(oStickerHashEntry.getKey(),
                                oStickerHashEntry.getValue());
                    }
                }
            }

            HashMap<String, FrameObject> oFrameObjectHash = oLocalAssetsObject.getFrameHash();
            for (Map.Entry<String, FrameObject> oFrameHashEntry : oFrameObjectHash.entrySet()) {
                if (!PhotoFlairInstance.getInstance().isStoreEnabled()) {
                    if (oFrameHashEntry.getValue().getVersion() < oFrameHashEntry.getValue().getStoreVersion()) {
                        oDownloadQueueObject.getFrameHash()
                                .put(oFrameHashEntry.getKey(), oFrameHashEntry.getValue());
                    }
                }

                // Runs whatever the store setting is; for frames this gives the same rule as
                // stickers. When the first check already queued the pack, the put repeats the same
                // key and the map keeps one entry.
                if (oFrameHashEntry.getValue().getVersion() != 0
                        && oFrameHashEntry.getValue().getVersion() < oFrameHashEntry.getValue().getStoreVersion()) {
                    oDownloadQueueObject.getFrameHash().put(oFrameHashEntry.getKey(), oFrameHashEntry.getValue());
                }
            }

            HashMap<String, StockPhotoObject> oStockPhotoObjectHash = oLocalAssetsObject.getStockPhotoHash();
            for (Map.Entry<String, StockPhotoObject> oStockPhotoHashEntry : oStockPhotoObjectHash.entrySet()) {
                if (!PhotoFlairInstance.getInstance().isStoreEnabled()) {
                    if (oStockPhotoHashEntry.getValue().getVersion() < oStockPhotoHashEntry.getValue().getStoreVersion()) {
                        oDownloadQueueObject.getStockPhotoHash().put(oStockPhotoHashEntry.getKey(),
                                oStockPhotoHashEntry.getValue());
                    }
                }

                // Same two-step rule as frames, so stock photos are queued exactly as frames are.
                if (oStockPhotoHashEntry.getValue().getVersion() != 0
                        && oStockPhotoHashEntry.getValue().getVersion() < oStockPhotoHashEntry.getValue()
                        .getStoreVersion()) {
                    oDownloadQueueObject.getStockPhotoHash().put(oStockPhotoHashEntry.getKey(),
                            oStockPhotoHashEntry.getValue());
                }
            }

            // The only path that writes the queue file; its result is this method's result.
            return saveJsonStringToFile(oContext, JsonType.DOWNLOAD_QUEUE, oDownloadQueueObject);
        }

        return false;
    }

    /**
     * Merges a remote assets file into the local one and saves it. Without a local file, the
     * remote one is saved as local with versions reset, then rebuilt from disk. Equal top-level
     * versions return true unchanged. Otherwise new remote packs are added as not downloaded and
     * existing ones take remote display fields and any newer store version. Local packs absent
     * remotely are removed only when at version 0. Version and config are then replaced, the queue
     * regenerated and the result saved.
     */
    public static boolean compareLocalAssetsToRemoteAssets(Context oContext, File oRemoteAssetsObjectFile) {
        if (oContext == null || oRemoteAssetsObjectFile == null) {
            return false;
        }
        AssetsObject oRemoteAssetsObject = convertFileToAssetsObject(oRemoteAssetsObjectFile);
        AssetsObject oLocalAssetsObject = convertFileToAssetsObject(new File(String.format(
                getPfScriptsJSONPath(oContext.getApplicationContext()), Constants.STRING_LOCAL_ASSETS_JSON_FILE)));
        // The local file is read first but only checked after the remote one, so an unreadable
        // remote file returns false even when no local file exists.
        if (oRemoteAssetsObject == null) {
            return false;
        }
        if (oLocalAssetsObject == null) {
            // Order matters: this writes the local assets file that the next call reads back. Its
            // own result is ignored, so a failed write shows up as false from the rebuild.
            addStoreVersionToAssetsJson(oContext, oRemoteAssetsObjectFile, true);
            return updateAssetsJsonWithDownloadedPacksInfo(oContext);
        }

        // If the local and remote versions match, we don't need to do anything. Break out and move on.
        if (oLocalAssetsObject.getVersion() == oRemoteAssetsObject.getVersion()) {
            return true;
        }

        HashMap<String, StickerObject> oRemoteStickerObjectHash = oRemoteAssetsObject.getStickerHash();
        for (Map.Entry<String, StickerObject> oRemoteStickerHashEntry : oRemoteStickerObjectHash.entrySet()) {
            StickerObject oLocalStickerObject = oLocalAssetsObject.getStickerHash().get(
                    oRemoteStickerHashEntry.getKey());
            if (oLocalStickerObject == null) {
                // The remote pack object itself goes into the local map after being changed: store
                // version set to its remote version and version set to 0, so it counts as
                // available but not downloaded.
                oLocalStickerObject = oRemoteStickerHashEntry.getValue();
                oLocalStickerObject.setStoreVersion(oLocalStickerObject.getVersion());
                oLocalStickerObject.setVersion(0);
                oLocalAssetsObject.getStickerHash().put(oRemoteStickerHashEntry.getKey(), oLocalStickerObject);
                continue;
            }
            StickerObject oRemoteStickerObject = oRemoteStickerHashEntry.getValue();
            oLocalStickerObject.setName(oRemoteStickerObject.getName());
            oLocalStickerObject.setDescription(oRemoteStickerObject.getDescription());
            oLocalStickerObject.setPrice(oRemoteStickerObject.getPrice());
            oLocalStickerObject.setAndroidIAP(oRemoteStickerObject.getAndroidIAP());
            oLocalStickerObject.setIosIAP(oRemoteStickerObject.getIosIAP());
            // Example: local version 2, remote version 3 sets store version 3 and leaves version
            // 2, so generateDownloadQueue lists the pack; with equal versions the store version is
            // left untouched.
            if (oRemoteStickerObject.getVersion() > oLocalStickerObject.getVersion()) {
                oLocalStickerObject.setStoreVersion(oRemoteStickerObject.getVersion());
            }
        }

        HashMap<String, FrameObject> oRemoteFrameObjectHash = oRemoteAssetsObject.getFrameHash();
        for (Map.Entry<String, FrameObject> oRemoteFrameHashEntry : oRemoteFrameObjectHash.entrySet()) {
            FrameObject oLocalFrameObject = oLocalAssetsObject.getFrameHash().get(oRemoteFrameHashEntry.getKey());
            if (oLocalFrameObject == null) {
                oLocalFrameObject = oRemoteFrameHashEntry.getValue();
                oLocalFrameObject.setStoreVersion(oLocalFrameObject.getVersion());
                oLocalFrameObject.setVersion(0);
                oLocalAssetsObject.getFrameHash().put(oRemoteFrameHashEntry.getKey(), oLocalFrameObject);
                continue;
            }
            FrameObject oRemoteFrameObject = oRemoteFrameHashEntry.getValue();
            oLocalFrameObject.setName(oRemoteFrameObject.getName());
            oLocalFrameObject.setDescription(oRemoteFrameObject.getDescription());
            oLocalFrameObject.setPrice(oRemoteFrameObject.getPrice());
            oLocalFrameObject.setAndroidIAP(oRemoteFrameObject.getAndroidIAP());
            oLocalFrameObject.setIosIAP(oRemoteFrameObject.getIosIAP());
            // Frames follow the same rule: a higher remote version becomes the store version, the
            // local version is kept.
            if (oRemoteFrameObject.getVersion() > oLocalFrameObject.getVersion()) {
                oLocalFrameObject.setStoreVersion(oRemoteFrameObject.getVersion());
            }
        }

        HashMap<String, StockPhotoObject> oRemoteStockPhotoObjectHash = oRemoteAssetsObject.getStockPhotoHash();
        for (Map.Entry<String, StockPhotoObject> oRemoteStockPhotoHashEntry : oRemoteStockPhotoObjectHash.entrySet()) {
            StockPhotoObject oLocalStockPhotoObject = oLocalAssetsObject.getStockPhotoHash().get(
                    oRemoteStockPhotoHashEntry.getKey());
            if (oLocalStockPhotoObject == null) {
                oLocalStockPhotoObject = oRemoteStockPhotoHashEntry.getValue();
                oLocalStockPhotoObject.setStoreVersion(oLocalStockPhotoObject.getVersion());
                oLocalStockPhotoObject.setVersion(0);
                oLocalAssetsObject.getStockPhotoHash().put(oRemoteStockPhotoHashEntry.getKey(),
                        oLocalStockPhotoObject);
                continue;
            }
            StockPhotoObject oRemoteStockPhotoObject = oRemoteStockPhotoHashEntry.getValue();
            oLocalStockPhotoObject.setName(oRemoteStockPhotoObject.getName());
            oLocalStockPhotoObject.setDescription(oRemoteStockPhotoObject.getDescription());
            oLocalStockPhotoObject.setPrice(oRemoteStockPhotoObject.getPrice());
            oLocalStockPhotoObject.setAndroidIAP(oRemoteStockPhotoObject.getAndroidIAP());
            oLocalStockPhotoObject.setIosIAP(oRemoteStockPhotoObject.getIosIAP());
            // Same store-version rule for stock photos.
            if (oRemoteStockPhotoObject.getVersion() > oLocalStockPhotoObject.getVersion()) {
                oLocalStockPhotoObject.setStoreVersion(oRemoteStockPhotoObject.getVersion());
            }
        }

        Iterator<Map.Entry<String, StickerObject>> oLocalStickerIterator = oLocalAssetsObject.getStickerHash()
                .entrySet().iterator();
        // Iterator.remove deletes during iteration without a ConcurrentModificationException. A
        // pack absent remotely is dropped only at version 0; version 1 or higher is kept, since
        // its files were downloaded.
        while (oLocalStickerIterator.hasNext()) {
            Map.Entry<String, StickerObject> oLocalStickerHashEntry = oLocalStickerIterator.next();
            StickerObject oRemoteStickerObject = oRemoteAssetsObject.getStickerHash().get(oLocalStickerHashEntry.getKey());
            if (oRemoteStickerObject == null && oLocalStickerHashEntry.getValue().getVersion() == 0) {
                oLocalStickerIterator.remove();
            }
        }

        Iterator<Map.Entry<String, FrameObject>> oLocalFrameIterator = oLocalAssetsObject.getFrameHash()
                .entrySet().iterator();
        // Frames absent from the remote file are removed only when never downloaded.
        while (oLocalFrameIterator.hasNext()) {
            Map.Entry<String, FrameObject> oLocalFrameHashEntry = oLocalFrameIterator.next();
            FrameObject oRemoteFrameObject = oRemoteAssetsObject.getFrameHash().get(oLocalFrameHashEntry.getKey());
            if (oRemoteFrameObject == null && oLocalFrameHashEntry.getValue().getVersion() == 0) {
                oLocalFrameIterator.remove();
            }
        }

        Iterator<Map.Entry<String, StockPhotoObject>> oLocalStockPhotoIterator = oLocalAssetsObject
                .getStockPhotoHash().entrySet().iterator();
        // Stock photos absent from the remote file are removed only when never downloaded.
        while (oLocalStockPhotoIterator.hasNext()) {
            Map.Entry<String, StockPhotoObject> oLocalStockPhotoHashEntry = oLocalStockPhotoIterator.next();
            StockPhotoObject oRemoteStockPhotoObject = oRemoteAssetsObject.getStockPhotoHash().get(
                    oLocalStockPhotoHashEntry.getKey());
            if (oRemoteStockPhotoObject == null && oLocalStockPhotoHashEntry.getValue().getVersion() == 0) {
                oLocalStockPhotoIterator.remove();
            }
        }

        oLocalAssetsObject.setVersion(oRemoteAssetsObject.getVersion());
        // Config is replaced as a whole, so keys set by updateAssetsJsonWithDownloadedPacksInfo
        // such as "frameRequired", "stickers" and "frames" are replaced by the remote config until
        // that method runs again.
        oLocalAssetsObject.setConfig(oRemoteAssetsObject.getConfig());

        // The queue is built from the merged in-memory object before it is saved; its result is
        // ignored.
        generateDownloadQueue(oContext, oLocalAssetsObject);

        return saveJsonStringToFile(oContext, JsonType.ASSETS, oLocalAssetsObject);
    }

    /**
     * After downloads finish, sets each local pack's version to the store version of any
     * downloaded pack with the same exact class and name. Matching is by name, not map key; class
     * equality is exact, so a subclass does not match. Example: a downloaded StickerObject named
     * "Party" with store version 3 sets every local sticker named "Party" to version 3. An empty
     * list, a null context or an unreadable local file returns false.
     */
    public static boolean updateVersionForNewlyDownloadedPacks(Context oContext, ArrayList<DownloadObject> oDLArray) {
        if (oContext == null || oDLArray.size() == 0) {
            return false;
        }

        AssetsObject oLocalAssetsObject = convertFileToAssetsObject(new File(String.format(
                getPfScriptsJSONPath(oContext.getApplicationContext()), Constants.STRING_LOCAL_ASSETS_JSON_FILE)));
        if (oLocalAssetsObject == null) {
            return false;
        }

        HashMap<String, StickerObject> oStickerObjectHash = oLocalAssetsObject.getStickerHash();
        HashMap<String, FrameObject> oFrameObjectHash = oLocalAssetsObject.getFrameHash();
        HashMap<String, StockPhotoObject> oStockPhotoObjectHash = oLocalAssetsObject.getStockPhotoHash();

        for (StickerObject oStickerObject : oStickerObjectHash.values()) {
            for (DownloadObject oDownloadObject : oDLArray) {
                // Every pack is compared with every download, so the work grows as packs times
                // downloads; with several matches the last one in the list wins.
                if (oDownloadObject.getPackObject().getClass() == StickerObject.class
                        && oStickerObject.getName().equals(oDownloadObject.getPackObject().getName())) {
                    oStickerObject.setVersion(oDownloadObject.getPackObject().getStoreVersion());
                }
            }
        }

        for (FrameObject oFrameObject : oFrameObjectHash.values()) {
            for (DownloadObject oDownloadObject : oDLArray) {
                if (oDownloadObject.getPackObject().getClass() == FrameObject.class
                        && oFrameObject.getName().equals(oDownloadObject.getPackObject().getName())) {
                    oFrameObject.setVersion(oDownloadObject.getPackObject().getStoreVersion());
                }
            }
        }

        for (StockPhotoObject oStockPhotoObjectObject : oStockPhotoObjectHash.values()) {
            for (DownloadObject oDownloadObject : oDLArray) {
                if (oDownloadObject.getPackObject().getClass() == StockPhotoObject.class
                        && oStockPhotoObjectObject.getName().equals(oDownloadObject.getPackObject().getName())) {
                    oStockPhotoObjectObject.setVersion(oDownloadObject.getPackObject().getStoreVersion());
                }
            }
        }

        return saveJsonStringToFile(oContext, JsonType.ASSETS, oLocalAssetsObject);
    }

    /**
     * Get the cache directory for the given folder.
     * 
     * @param context Context
     * @param strCustomDirectory folder appended below the base directory
     * @param bCheckQueueFolder if true, a missing directory on external storage is not created
     * @return the cache directory
     */
    public static File getCacheDirectory(Context context, String strCustomDirectory, boolean bCheckQueueFolder) {
        // Passes null as the subdirectory, so the path stops at the custom directory.
        return getCacheDirectory(context, strCustomDirectory, null, bCheckQueueFolder);
    }

    /**
     * Get the cache directory for the given folder and subfolder. Uses external storage when it is writable,
     * otherwise the app's internal cache directory, which is always created when missing.
     * 
     * @param context Context
     * @return the cache directory
     */
    public static File getCacheDirectory(Context context, String strCustomDirectory, String strCustomSubDirectory,
                                         boolean bCheckQueueFolder) {
        // The path is root / package name / custom base, if set / custom directory / subdirectory,
        // each followed by a separator. Example: root "/sdcard", package "app.pkg", no custom
        // base, directory "photoflair" gives "/sdcard/app.pkg/photoflair/". Read-only external
        // storage counts as unavailable, so the internal cache is used then.
        File oFileDirectory;
        String strCustomBaseDirectory = PhotoFlairInstance.getInstance().getCustomBaseDirectory();
        String strIState = Environment.getExternalStorageState();

        boolean bContainsStorage = false;
        if (Environment.MEDIA_MOUNTED.equals(strIState)) {
            // We can read and write the media
            bContainsStorage = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(strIState)) {
            // We can only read the media
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
        }

        if (bContainsStorage) {
            StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append(context.getPackageName()).append(File.separator);
            if (!PfStringUtils.isNullOrEmpty(strCustomBaseDirectory)) {
                sb.append(strCustomBaseDirectory).append(File.separator);
            }
            if (!PfStringUtils.isNullOrEmpty(strCustomDirectory)) {
                sb.append(strCustomDirectory).append(File.separator);
            }
            if (!PfStringUtils.isNullOrEmpty(strCustomSubDirectory)) {
                sb.append(strCustomSubDirectory).append(File.separator);
            }
            oFileDirectory = new File(sb.toString());
            if (!oFileDirectory.exists()) {
                // The flag only matters on external storage; every path helper below passes true,
                // so on external storage none of them creates the directory.
                if (!bCheckQueueFolder) {
                    oFileDirectory.mkdirs();
                }
            }
        } else {
            StringBuilder sb = new StringBuilder(context.getCacheDir().getAbsolutePath());
            sb.append(File.separator);
            if (!PfStringUtils.isNullOrEmpty(strCustomBaseDirectory)) {
                sb.append(strCustomBaseDirectory).append(File.separator);
            }
            if (!PfStringUtils.isNullOrEmpty(strCustomDirectory)) {
                sb.append(strCustomDirectory).append(File.separator);
            }
            if (!PfStringUtils.isNullOrEmpty(strCustomSubDirectory)) {
                sb.append(strCustomSubDirectory).append(File.separator);
            }
            oFileDirectory = new File(sb.toString());
            if (!oFileDirectory.exists()) {
                oFileDirectory.mkdirs();
            }
        }

        return oFileDirectory;
    }

    /**
     * Folder name under the cache root that every path helper below builds on.
     */
    public static String getPfBaseFolder() {
        return "photoflair";
    }

    /**
     * The gallery folder relative to the cache root; it matches the folder getPfGalleryPhotosPath
     * builds under the base folder.
     */
    public static String getPfGalleryPhotosFolder() {
        return "photoflair/galleryPhotos";
    }

    /**
     * Returns a template such as ".../photoflair/scripts/%1$s". File.getPath drops the trailing
     * separator from getCacheDirectory, so appending "/scripts" does not double the slash.
     */
    public static String getPfScriptsJSONPath(Context context) {
        StringBuilder sb = new StringBuilder(getCacheDirectory(context, getPfBaseFolder(), true).getPath());
        sb.append("/scripts").append("/%1$s");
        return sb.toString();
    }

    /**
     * Template for a file placed directly in the base folder, ".../photoflair/%1$s".
     */
    public static String getPfScriptsPfBasePath(Context context) {
        StringBuilder sb;
        sb = new StringBuilder(getCacheDirectory(context, getPfBaseFolder(), true).getPath());
        sb.append("/%1$s");
        return sb.toString();
    }

    /**
     * Template for a sticker pack folder, filled with the pack key by
     * updateAssetsJsonWithDownloadedPacksInfo.
     */
    public static String getPfStickersPath(Context context) {
        StringBuilder sb;
        sb = new StringBuilder(getCacheDirectory(context, getPfBaseFolder(), true).getPath());
        sb.append("/images").append("/stickers").append("/%1$s");
        return sb.toString();
    }

    /**
     * Template for a frame pack folder, filled with the pack key.
     */
    public static String getPfFramesPath(Context context) {
        StringBuilder sb = new StringBuilder(getCacheDirectory(context, getPfBaseFolder(), true).getPath());
        sb.append("/images").append("/frames").append("/%1$s");
        return sb.toString();
    }

    /**
     * Template for a stock-photo pack folder, filled with the pack key; the relative form of the
     * same path is stored in the assets JSON.
     */
    public static String getPfStockPhotosPath(Context context) {
        StringBuilder sb = new StringBuilder(getCacheDirectory(context, getPfBaseFolder(), true).getPath());
        sb.append("/images").append("/stockPhotos").append("/%1$s");
        return sb.toString();
    }

    /**
     * Template for the gallery folder; formatting it with "" gives the folder itself.
     */
    public static String getPfGalleryPhotosPath(Context context) {
        StringBuilder sb = new StringBuilder(getCacheDirectory(context, getPfBaseFolder(), true).getPath());
        sb.append("/galleryPhotos").append("/%1$s");
        return sb.toString();
    }

    /**
     * Unlike the helpers above this is a plain path with no %1$s to fill.
     */
    public static String getPfTempZipPath(Context context) {
        StringBuilder sb = new StringBuilder(getCacheDirectory(context, getPfBaseFolder(), true).getPath());
        sb.append("/temp_zip");
        return sb.toString();
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio; smaller images are
     * enlarged. Example: 4000x3000 with max 1000 gives ratio 1.333, width 1000 and height 750. A
     * 3000x4000 image gives height 1000 and width 750. A square image takes the else branch and
     * both sides become maxSize. Casts truncate the computed side.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        int NewHeight;
        int NewWidth;

        float bitmapRatio = (float) width / (float) height;
        // Landscape images are limited by width, portrait ones by height
        if (bitmapRatio > 1) {
            NewWidth = maxSize;
            NewHeight = (int) (NewWidth / bitmapRatio);
        } else {
            NewHeight = maxSize;
            NewWidth = (int) (NewHeight * bitmapRatio);
        }
        // The filter flag asks for smoothed scaling rather than nearest-pixel sampling.
        return Bitmap.createScaledBitmap(image, NewWidth, NewHeight, true);
    }

    /**
     * Compresses the bitmap as JPEG at quality 60 and returns the bytes as Base64 with default
     * flags, which insert line breaks. A null bitmap returns an empty string.
     */
    public static String convertPNGBase64(Bitmap resultBitmap) {
        if (resultBitmap == null) {
            return "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Reads the whole file into an array sized from its length and returns it as single-line
     * Base64 (NO_WRAP). A null file returns an empty string. Read errors are printed and encoding
     * goes on with the array as filled.
     */
    public static String convertFileBase64(File pFileResultBitmap) {
        if (pFileResultBitmap == null) {
            return "";
        }

        byte[] bFile = null;
        bFile = new byte[(int) pFileResultBitmap.length()];
        // convert file into array of bytes
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(pFileResultBitmap);
            fileInputStream.read(bFile);
            fileInputStream.close();
            System.out.println("Done");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String strEncodeString = Base64.encodeToString(bFile, Base64.NO_WRAP);
        byte[] uftDATA = null;
        try {
            uftDATA = strEncodeString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Base64.encodeToString(uftDATA, Base64.NO_WRAP);

        return strEncodeString;
    }

    /**
     * Compresses as PNG, which is lossless, so alpha is kept and the quality value has no effect.
     * Returns default-flag Base64, or an empty string for a null bitmap.
     */
    public static String convertStickerBase64(Bitmap resultBitmap) {
        if (resultBitmap == null) {
            return "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }
}
