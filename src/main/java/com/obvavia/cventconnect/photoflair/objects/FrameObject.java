/*
 * Frame asset entry: the shared catalogue fields from GenericObject plus a list of file name
 * strings under the JSON key files.
 */
package com.obvavia.cventconnect.photoflair.objects;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class FrameObject extends GenericObject{
    private ArrayList<String> files;

    public FrameObject() {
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
