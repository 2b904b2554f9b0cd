/*
 * Sticker asset entry: GenericObject's catalogue fields plus a list of file name strings under the
 * JSON key files, which is null until set.
 */
package com.obvavia.cventconnect.photoflair.objects;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class StickerObject extends GenericObject {
    private ArrayList<String> files;


    public StickerObject() {
        super();
    }
    
    @JsonProperty("files")
    public void setFiles(ArrayList<String> f) {
        files = f;
    }
    
    @JsonProperty("files")
    public ArrayList<String> getFiles() {
        return files;
    }
}
