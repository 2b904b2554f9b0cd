/*
 * Parses a SAX stream of day elements into a Vector of WeatherDataItem forecasts, one per day,
 * with every value stored as a string. startElement opens a new item at each day and records the
 * latest tag name, characters appends trimmed text to the field named by that tag, and endElement
 * adds the item to the vector when the day closes. The vector is created in startDocument, so
 * getParsedData returns null before parsing and the items of the latest document afterwards. Tag
 * names match case-sensitively, so tempHigh and Active must appear exactly as written.
 */
package com.obvavia.cventconnect.xml;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherXMLHandler extends DefaultHandler {
	private Vector<WeatherDataItem> parsedData;
    private WeatherDataItem dataItem;  
    private boolean inSection;
    /**
     * Holds the name of the most recent start tag. It stays set after the tag closes, so stray
     * whitespace between elements goes to the same field and trims away to nothing.
     */
    private String keyInProgress;
	
	public Vector<WeatherDataItem> getParsedData() { return parsedData; }
	
	@Override
	public void startDocument() throws SAXException
	{
		parsedData = new Vector<WeatherDataItem>();
	}
	@Override
	public void endDocument() throws SAXException
	{
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, 
                             String qName, Attributes atts) throws SAXException 
    {
		this.keyInProgress = localName;
		
		if(localName.equals("day")){
			this.inSection = true;
			this.dataItem = new WeatherDataItem();
		} else if(this.inSection){
			// Only children of a day are reset here; the same tags outside a day leave the item
			// untouched. Each recognised field becomes an empty string so characters can append
			// with +=, and fields whose tag never appears stay null. For <tempHigh>81</tempHigh>,
			// mTempHigh becomes "" and then "81".
			if(localName.equals("instanceID")) dataItem.mInstanceID = "";
			else if(localName.equals("date")) dataItem.mDate = "";
			else if(localName.equals("location")) dataItem.mLocation = "";
			else if(localName.equals("image")) dataItem.mImage = "";
			else if(localName.equals("icon")) dataItem.mIcon = "";
			else if(localName.equals("skyicon")) dataItem.mSkyIcon = "";
			else if(localName.equals("tempHigh")) dataItem.mTempHigh = "";
			else if(localName.equals("tempLow")) dataItem.mTempLow = "";
			else if(localName.equals("precipitation")) dataItem.mPrecipitation = "";
			else if(localName.equals("heatIndex")) dataItem.mHeatIndex = "";
			else if(localName.equals("windChill")) dataItem.mWindChill = "";
			else if(localName.equals("summary")) dataItem.mSummary = "";
			else if(localName.equals("detail")) dataItem.mDetail = "";
			else if(localName.equals("Active")) dataItem.mActive = "";
		} 
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equals("day")){
			this.inSection = false;
			parsedData.add(this.dataItem);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		String chars = new String(ch, start, length);
		// Trimming each chunk drops layout whitespace. A parser may split one text node over
		// several calls, and the pieces are then joined with no separator.
		chars = chars.trim();
		
		if(keyInProgress.equals("instanceID")) this.dataItem.mInstanceID += chars;
		else if(keyInProgress.equals("date")) this.dataItem.mDate += chars;
		else if(keyInProgress.equals("location")) this.dataItem.mLocation += chars;
		else if(keyInProgress.equals("image")) this.dataItem.mImage += chars;
		else if(keyInProgress.equals("icon")) this.dataItem.mIcon += chars;
		else if(keyInProgress.equals("skyicon")) this.dataItem.mSkyIcon += chars;
		else if(keyInProgress.equals("tempHigh")) this.dataItem.mTempHigh += chars;
		else if(keyInProgress.equals("tempLow")) this.dataItem.mTempLow += chars;
		else if(keyInProgress.equals("precipitation")) this.dataItem.mPrecipitation += chars;
		else if(keyInProgress.equals("heatIndex")) this.dataItem.mHeatIndex += chars;
		else if(keyInProgress.equals("windChill")) this.dataItem.mWindChill += chars;
		else if(keyInProgress.equals("summary")) this.dataItem.mSummary += chars;
		else if(keyInProgress.equals("detail")) this.dataItem.mDetail += chars;
		else if(keyInProgress.equals("Active")) this.dataItem.mActive += chars;
	}
	
	/**
	 * Holds one day's forecast. The getters return the stored strings without parsing them, so
	 * callers convert temperatures or flags themselves.
	 */
	public class WeatherDataItem
	{
		/**
		 * The handler never fills this field; only the fifteen-argument constructor sets it.
		 */
		public String mID;
		public String mInstanceID;
		public String mDate;
		public String mLocation;
		public String mImage;
		public String mIcon;
		public String mSkyIcon;
		public String mTempHigh;
		public String mTempLow;
		public String mPrecipitation;
		public String mHeatIndex;
		public String mWindChill;
		public String mSummary;
		public String mDetail;
		public String mActive;
		
		public WeatherDataItem()
		{
			
		}
		
		/**
		 * The arguments go to the fields in declaration order: id, instance id, date, location,
		 * image, icon, sky icon, high, low, precipitation, heat index, wind chill, summary, detail
		 * and active.
		 */
		public WeatherDataItem(String id, String iID, String da, String l, String i, String ic, String si, String tH, String tL, String p, String hI, String wC, String s, String de, String a)
		{
			mID = id;
			mInstanceID = iID;
			mDate = da;
			mLocation = l;
			mImage = i;
			mIcon = ic;
			mSkyIcon = si;
			mTempHigh = tH;
			mTempLow = tL;
			mPrecipitation = p;
			mHeatIndex = hI;
			mWindChill = wC;
			mSummary = s;
			mDetail = de;
			mActive = a;
		}
		
		public String getID(){
			return mID;
		}
		
		public String getInstanceID(){
			return mInstanceID;
		}
		
		public String getDate(){
			return mDate;	
		}
		
		public String getLocation(){
			return mLocation;	
		}
		
		public String getImage(){
			return mImage;	
		}
		
		public String getIcon(){
			return mIcon;	
		}
		
		public String getSkyicon(){
			return mSkyIcon;	
		}
		
		public String getTempHigh(){
			return mTempHigh;	
		}
		
		public String getTempLow(){
			return mTempLow;	
		}
		
		public String getPrecipitation(){
			return mPrecipitation;	
		}
		
		public String getHeatIndex(){
			return mHeatIndex;	
		}
		
		public String getWindChill(){
			return mWindChill;	
		}
		
		public String getSummary(){
			return mSummary;	
		}
		
		public String getDetail(){
			return mDetail;	
		}
		
		public String getActive(){
			return mActive;	
		}
	}
}
