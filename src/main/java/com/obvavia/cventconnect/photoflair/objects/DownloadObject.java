/*
 * Carries one download job: the URL to fetch, the path to unzip into, and the pack entry it
 * belongs to. All three are fixed at construction and can only be read afterwards.
 */
package com.obvavia.cventconnect.photoflair.objects;

public class DownloadObject {
    private String downloadUrlString;
    private String unzipPathString;
    private GenericObject packObject;

    public DownloadObject(String downloadUrl, String unzipPath, GenericObject packObj) {
        downloadUrlString = downloadUrl;
        unzipPathString = unzipPath;
        packObject = packObj;
    }

    public String getDownloadUrlString() {
        return downloadUrlString;
    }

    public String getUnzipPathString() {
        return unzipPathString;
    }

    public GenericObject getPackObject() {
        return packObject;
    }
}
