package com.obvavia.cventconnect.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SyncXMLHandler extends DefaultHandler {
    private StringBuilder mSB;
    private List<String> mItems;
    private boolean mStarted;
    private boolean mEvent;
    private boolean mVenue;

    public SyncXMLHandler() {
        super();

        mSB = null;
        mItems = new ArrayList<String>();
        mStarted = false;
        mEvent = false;
        mVenue = false;
    }

    public List<String> getParsedData() {
        return mItems;
    }

    @Override
    public void warning(SAXParseException e) {
        mStarted = false;
    }

    @Override
    public void error(SAXParseException e) {
    }

    @Override
    public void fatalError(SAXParseException e) {
        mStarted = false;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {

        if (mEvent && localName.equals("id"))
            mStarted = true;

        mSB = new StringBuilder("");

        if (localName.equals("event"))
            mEvent = true;

        if (localName.equals("venue"))
            mVenue = true;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        if (mStarted) {

            // Event ID's
            if (localName.equals("id") && mEvent && !mVenue) {
                if (mItems == null)
                    mItems = new ArrayList<String>();

                mItems.add(mSB.toString());
            }

        }

        if (localName.equals("event"))
            mEvent = false;

        if (localName.equals("venue"))
            mVenue = false;
    }

    @Override
    public void characters(char ch[], int start, int length) {
        String s = new String(ch, start, length);
        mSB.append(s);
    }

}
