/*
 * Collects the text of each update element into a list of strings during a SAX parse. mSB holds
 * only the text since the most recent tag. Once an update element starts, each closing update
 * appends its text. getParsedData returns null if no update closed. Warnings and fatal errors
 * clear the started flag, so text is skipped until another update starts.
 */
package com.obvavia.cventconnect.xml;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class OldDatabaseXMLHandler extends DefaultHandler {
    private StringBuilder _sb = null;
    private boolean _bStarted = false;
    private Vector<String> _items = null;

    public Vector<String> getParsedData() {
        return this._items;
    }

    @Override
    public void warning(SAXParseException e) {
        _bStarted = false;
    }

    @Override
    public void error(SAXParseException e) {

    }

    @Override
    public void fatalError(SAXParseException e) {
        _bStarted = false;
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
        // in all cases assign a new string builder.
        _sb = new StringBuilder();

        // The flag is never cleared by an end tag, so it stays set for the rest of the document.
        if (localName.equals("update")) {
            _bStarted = true;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (_bStarted) {
            if (localName.equals("update")) {
                if (_items == null)
                    _items = new Vector<>();
                // The list is created on the first match, which is why getParsedData can return
                // null.
                _items.add(_sb.toString());
            }

            // Reset after every end tag while started, so text between elements is not carried
            // into the next update.
            _sb = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String sChar = new String(ch, start, length);
        _sb.append(sChar);
    }
}
