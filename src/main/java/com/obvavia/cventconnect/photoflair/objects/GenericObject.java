/*
 * Common catalogue fields for sticker, frame and stock photo entries: name, description, version,
 * price, an in-app purchase identifier per platform, and a store version. Jackson binds each field
 * to the JSON key of the same name. When the JSON omits them, version and storeVersion are 0,
 * price is 0.00 and both purchase identifiers are empty strings, while name, description and id
 * stay null.
 */
package com.obvavia.cventconnect.photoflair.objects;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GenericObject {
	private String name;
	private String description;
	private int version=0;
	private double price=0.00;
	private String androidIAP = "";
	private String iosIAP = "";
	private int storeVersion;
	private String id;
	
	
	public GenericObject() {
		
	}
	
	/**
	 * The id is marked JsonIgnore on both the getter and the setter, so it is never read from or
	 * written to the JSON. It stays null until code calls setId.
	 */
	@JsonIgnore
	public void setId(String s) {
		id=s;
	}
	@JsonProperty("name")
	public void setName(String s) {
		name=s;
	}
	@JsonProperty("description")
	public void setDescription(String s) {
		description=s;
	}
	@JsonProperty("storeVersion")
	public void setStoreVersion(int in) {
		storeVersion=in;
	}
	@JsonProperty("version")
	public void setVersion(int in) {
		version=in;
	}
	@JsonProperty("price")
	public void setPrice(double in) {
		price=in;
	}
	@JsonProperty("androidIAP")
	public void setAndroidIAP(String s) {
		androidIAP=s;
	}
	@JsonProperty("iosIAP")
	public void setIosIAP(String s) {
		iosIAP=s;
	}
	
	@JsonIgnore
	public String getId() {
		return id;
	}
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	@JsonProperty("description")
	public String getDescription() {
		return description;
	}
	@JsonProperty("storeVersion")
	public int getStoreVersion() {
		return storeVersion;
	}
	@JsonProperty("version")
	public int getVersion() {
		return version;
	}
	@JsonProperty("price")
	public double getPrice() {
		return price;
	}
	@JsonProperty("androidIAP")
	public String getAndroidIAP() {
		return androidIAP;
	}
	@JsonProperty("iosIAP")
	public String getIosIAP() {
		return iosIAP;
	}
}
