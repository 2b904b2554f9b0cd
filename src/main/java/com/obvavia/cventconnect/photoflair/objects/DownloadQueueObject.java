/*
 * Collects sticker, frame and stock photo entries waiting to be downloaded, in three string-keyed
 * maps that Jackson serialises under the same keys as the asset manifest. Each map starts out
 * empty rather than null, but a setter can still replace it with null.
 */
package com.obvavia.cventconnect.photoflair.objects;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class DownloadQueueObject {
    private HashMap<String, StickerObject> stickerHash = new HashMap<String, StickerObject>();
    private HashMap<String, FrameObject> frameHash = new HashMap<String, FrameObject>();
    private HashMap<String, StockPhotoObject> stockPhotoHash = new HashMap<String, StockPhotoObject>();

    @JsonProperty("stickers")
    public void setStickerHash(HashMap<String, StickerObject> h) {
        stickerHash = h;
    }

    @JsonProperty("frames")
    public void setFrameHash(HashMap<String, FrameObject> h) {
        frameHash = h;
    }

    @JsonProperty("stockPhotos")
    public void setStockPhotoHash(HashMap<String, StockPhotoObject> h) {
        stockPhotoHash = h;
    }
    
    /**
     * Adds up the entry counts of the three maps and skips any map that is null. For example, 2
     * stickers, null frames and 3 stock photos give 5. JsonIgnore keeps this count out of the
     * JSON.
     */
    @JsonIgnore
    public int getSize() {
    	int count = 0;
    	if (stickerHash != null)
    		count += stickerHash.size();
    	if (frameHash != null)
    		count += frameHash.size();
    	if (stockPhotoHash != null)
    		count += stockPhotoHash.size();
    	return count;
    }

    @JsonProperty("stickers")
    public HashMap<String, StickerObject> getStickerHash() {
        return stickerHash;
    }

    @JsonProperty("frames")
    public HashMap<String, FrameObject> getFrameHash() {
        return frameHash;
    }
    
    @JsonProperty("stockPhotos")
    public HashMap<String, StockPhotoObject> getStockPhotoHash() {
        return stockPhotoHash;
    }
}
