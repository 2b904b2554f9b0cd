/*
 * Stock photo asset entry: GenericObject's catalogue fields plus a files list whose elements are
 * string-to-string maps, so each photo can carry several named values.
 */
package com.obvavia.cventconnect.photoflair.objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonProperty;

public class StockPhotoObject extends GenericObject {
    private ArrayList<HashMap<String, String>> files;

    public StockPhotoObject() {
        super();
    }

    @JsonProperty("files")
    public void setFiles(ArrayList<HashMap<String, String>> f) {
        files = f;
    }

    @JsonProperty("files")
    public ArrayList<HashMap<String, String>> getFiles() {
        return files;
    }
}
