/*
 * Reads a version-check response into one VersionDataset that holds an update block (version, URL
 * and text) and a plain message block (version and text). startElement clears the text buffer and
 * raises a flag for response, updatemessage or message. endElement uses those flags to decide
 * which block a shared tag such as version or messagetext belongs to, then clears the buffer
 * again. Nothing is stored until a response element starts, because that is where the dataset is
 * created; getParsedData returns null until then.
 */
package com.obvavia.cventconnect.xml;

import com.obvavia.cventconnect.models.VersionDataset;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionXMLHandler extends DefaultHandler {

    /**
     * This is created only when a response element starts, and a later response replaces it.
     */
    private VersionDataset mResult;
    private StringBuilder mSB;
    private boolean mStarted;
    private boolean mUpdateMessage;
    private boolean mMessage;

    public VersionXMLHandler() {
        super();

        mSB = null;
        mStarted = false;
        mUpdateMessage = false;
        mMessage = false;
    }

    public VersionDataset getParsedData() {
        return mResult;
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

        mSB = new StringBuilder();

        if (localName.equals("response")) {
            mResult = new VersionDataset();
            mStarted = true;
        }

        if (localName.equals("updatemessage")) {
            mUpdateMessage = true;
        }

        if (localName.equals("message")) {
            mMessage = true;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // For <updatemessage><version>7</version></updatemessage>, the version end tag sees
        // mUpdateMessage set and calls setUpdateVersion(7). The same tag inside message goes to
        // setMessageVersion instead.
        if (mStarted) {

            if (mUpdateMessage) {

                // Update Version
                if (localName.equals("version")) {
                    // Integer.valueOf throws NumberFormatException if the version text is empty,
                    // not a whole number, or padded with whitespace.
                    mResult.setUpdateVersion(Integer.valueOf(mSB.toString()));
                }

                // Update URL
                if (localName.equals("updateurl")) {
                    mResult.setUpdateUrl(mSB.toString());
                }

                // Update Message Text
                if (localName.equals("messagetext")) {
                    mResult.setUpdateMessageText(mSB.toString());
                }

            }

            if (mMessage) {

                // Message Version
                if (localName.equals("version")) {
                    mResult.setMessageVersion(Integer.valueOf(mSB.toString()));
                }

                // Message Text
                if (localName.equals("messagetext")) {
                    mResult.setMessageText(mSB.toString());
                }

            }

            if (localName.equals("updatemessage")) {
                mUpdateMessage = false;
            }

            if (localName.equals("message")) {
                mMessage = false;
            }

            // The buffer is cleared after each handled end tag as well as at each start tag. A
            // parent's closing tag therefore sees only the text that follows its last child, not
            // the child's value.
            mSB = new StringBuilder();
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        String s = new String(ch, start, length);
        mSB.append(s);
    }

}
