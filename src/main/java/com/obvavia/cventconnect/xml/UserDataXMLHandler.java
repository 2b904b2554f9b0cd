/*
 * Turns a SAX stream of item elements into a Vector of UserDataItem records whose fields are kept
 * as strings. startElement opens a new record at each item and remembers the latest tag name,
 * characters appends trimmed text to the field that matches that name, and endElement stores the
 * record when its item closes. The vector is created in startDocument, so getParsedData returns
 * null before parsing begins.
 */
package com.obvavia.cventconnect.xml;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserDataXMLHandler extends DefaultHandler {
	private Vector<UserDataItem> parsedData;
    private UserDataItem dataItem;  
    private boolean inSection;
    private String keyInProgress;
	
	public Vector<UserDataItem> getParsedData() { return parsedData; }
	
	@Override
	public void startDocument() throws SAXException
	{
		parsedData = new Vector<UserDataItem>();
	}
	@Override
	public void endDocument() throws SAXException
	{
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, 
                             String qName, Attributes atts) throws SAXException 
    {
		// keyInProgress is not cleared at end tags, so whitespace after a closing tag lands in the
		// same field. Trimming makes that whitespace add nothing.
		this.keyInProgress = localName;
		
		if(localName.equals("item")){
			this.inSection = true;
			this.dataItem = new UserDataItem();
		} else if(this.inSection){
			// Each field starts as an empty string so that the += in characters builds text rather
			// than prefixing "null". For <id>42</id>, mID ends as "42".
			if(localName.equals("id")) dataItem.mID = "";
			else if(localName.equals("type")) dataItem.mType = "";
			else if(localName.equals("favorites")) dataItem.mFavorites = "";
			else if(localName.equals("votes")) dataItem.mVotes = "";
			else if(localName.equals("avgrating")) dataItem.mAvgRating = "";
		} 
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equals("item")){
			this.inSection = false;
			parsedData.add(this.dataItem);
		} 
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		String chars = new String(ch, start, length);
		chars = chars.trim();
		
		if(keyInProgress.equals("id")) this.dataItem.mID += chars;
		else if(keyInProgress.equals("type")) this.dataItem.mType += chars;
		else if(keyInProgress.equals("favorites")) this.dataItem.mFavorites += chars;
		else if(keyInProgress.equals("votes")) this.dataItem.mVotes += chars;
		else if(keyInProgress.equals("avgrating")) this.dataItem.mAvgRating += chars;
	}
	
	public class UserDataItem
	{
		public String mID;
		public String mType;
		public String mFavorites;
		public String mVotes;
		public String mAvgRating;	
		
		public UserDataItem()
		{
			
		}
		
		public UserDataItem(String id, String type, String favorites, String votes, String avgrating)
		{
			mID = id;
			mType = type;
			mFavorites = favorites;
			mVotes = votes;
			mAvgRating = avgrating;
		}
		
		/**
		 * Each getter parses its string when called. A field that never appeared, or that holds
		 * non-numeric text, throws here rather than during parsing.
		 */
		public int getID(){
			return Integer.parseInt(mID);	
		}
		public int getType(){
			return Integer.parseInt(mType);	
		}
		public int getFavorites(){
			return Integer.parseInt(mFavorites);
		}
		public int getVotes(){
			return Integer.parseInt(mVotes);
		}
		public double getAvgRating(){
			return Double.parseDouble(mAvgRating);
		}
	}
}
