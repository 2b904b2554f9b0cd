/*
 * Holds a parsed asset manifest: a version number, a map of feature flags, and three string-keyed
 * maps of sticker, frame and stock photo entries. Jackson annotations tie each field to a JSON
 * key. Jackson fills the object through the setters and writes it back through the getters, which
 * use the same keys.
 */
package com.obvavia.cventconnect.photoflair.objects;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonProperty;

public class AssetsObject {
	private HashMap<String, Boolean> config;
	private HashMap<String, StickerObject> stickerHash;
	private HashMap<String, FrameObject> frameHash;
	private HashMap<String, StockPhotoObject> stockPhotoHash;
	private int version;
	
	public AssetsObject() {

	}

	@JsonProperty("version")
	public void setVersion(int v) {
		version = v;
	}
	@JsonProperty("config")
	public void setConfig(HashMap<String, Boolean> h) {
		config = h;
	}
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
	@JsonProperty("version")
	public int getVersion() {
		return version;
	}
	/**
	 * When no config has been set, this builds a default and keeps it: stickers and frames on,
	 * filters and frameRequired off. Later calls return that same map, so changes made by callers
	 * stay in place and are serialised.
	 */
	@JsonProperty("config")
	public HashMap<String, Boolean> getConfig() {
		if (config == null) {
			config = new HashMap<String, Boolean>();
			config.put("stickers", true);
			config.put("frames", true);
			config.put("filters", false);	
			config.put("frameRequired", false);		
		}
		return config;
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
