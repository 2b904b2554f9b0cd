/*
 * Builds a list of Story objects from an RSS, Atom or ticker feed as a SAX handler. The element
 * names rss and ticker set mType to 0, and feed sets it to 1. Each item or entry start creates a
 * fresh Story and sets mStarted. startElement collects link and image URLs from attributes into
 * mLink and mEnclosure. endElement fills Story fields from the text gathered in mSB and appends
 * the story to mItems when its item or entry closes. While mStarted is false, a closing link
 * element's text is kept in mLink2 and copied into each later story. getParsedData returns null if
 * no story ever closed.
 */
package com.obvavia.cventconnect.xml;

import android.text.Html;

import com.obvavia.cventconnect.models.Story;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFeedXMLHandler extends DefaultHandler {
    private final long mFeedID;
    private final String mFeedURL;
    private StringBuilder mSB = null;
    /**
     * Stays null until the first item or entry closes.
     */
    private Vector<Story> mItems = null;
    /**
     * The story currently being filled. Every field element that closes after it was created
     * writes into it, including elements that follow its closing tag.
     */
    private Story mItem = null;
    private boolean mStarted = false;

    /**
     * Link URL taken from attributes. In RSS it is set from a non-image content url, and in Atom
     * from a rel="alternate" href.
     */
    private String mLink;
    /**
     * Text of a link element closed while mStarted was false, such as a channel-level link before
     * the first item.
     */
    private String mLink2;
    /**
     * Image URL taken from content, thumbnail, enclosure or Atom link attributes.
     */
    private String mEnclosure;
    /**
     * Whether the last content, enclosure or Atom link attributes described a JPEG image.
     * endElement reads it to decide where a URL goes.
     */
    private boolean mImage = false;

    private int mType; // 0 = rss, 1 = atom

    /**
     * true by default. Call doNotCleanHTML before parsing so that descriptions keep their raw
     * markup.
     */
    private boolean mCleanHTML = true;

    public NewsFeedXMLHandler(long feedID, String feedURL) {
        super();

        mFeedID = feedID;
        mFeedURL = feedURL;
    }

    public Vector<Story> getParsedData() {
        return this.mItems;
    }

    public void doNotCleanHTML() {
        mCleanHTML = false;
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

        // These names are checked on every start tag and case-sensitively, so a nested rss or feed
        // element also switches the format.
        if (localName.equals("rss"))
            mType = 0;
        else if (localName.equals("feed"))
            mType = 1;
        else if (localName.equals("ticker"))
            mType = 0;
        else if (mType == 0) {
            // RSS Format
            if (localName.equalsIgnoreCase("item")) {
                // mStarted is not cleared when the item closes, so every element after the first
                // item is processed as story data.
                mStarted = true;
                mItem = new Story();
                mLink = null;
                mEnclosure = null;
                mImage = false;

                if (!StringUtils.isNullOrEmpty(mLink2))
                    mItem.setLink2(mLink2);
            }

            if (mStarted) {
                if (localName.equalsIgnoreCase("content")) {
                    if (atts.getLength() > 0) {
                        String url = null;

                        for (int i = 0; i < atts.getLength(); i++) {
                            if (atts.getLocalName(i).equalsIgnoreCase("url"))
                                url = atts.getValue(i);

                            // Only image/jpeg and image/jpg, in any case, count as images. For
                            // example, type="image/png" sends the url to mLink instead.
                            if (atts.getLocalName(i).equalsIgnoreCase("type"))
                                mImage = atts
                                        .getValue(i)
                                        .equalsIgnoreCase("image/jpeg")
                                        || atts.getValue(i).equalsIgnoreCase(
                                        "image/jpg");
                        }

                        // Every attribute is read before this decision, so the order of url and
                        // type does not matter.
                        if (!StringUtils.isNullOrEmpty(url)) {
                            if (mImage)
                                mEnclosure = url;
                            else
                                mLink = url;
                        }
                    }
                }

                if (localName.equalsIgnoreCase("thumbnail")) {
                    if (atts.getLength() > 0) {
                        String url = null;

                        for (int i = 0; i < atts.getLength(); i++) {
                            if (atts.getLocalName(i).equalsIgnoreCase("url"))
                                url = atts.getValue(i);
                        }

                        // A thumbnail url is taken as the enclosure whatever its type.
                        if (!StringUtils.isNullOrEmpty(url))
                            mEnclosure = url;
                    }
                }

                if (localName.equalsIgnoreCase("enclosure")) {
                    if (atts.getLength() > 0) {
                        String url = null;

                        for (int i = 0; i < atts.getLength(); i++) {
                            if (atts.getLocalName(i).equalsIgnoreCase("url"))
                                url = atts.getValue(i);

                            if (atts.getLocalName(i).equalsIgnoreCase("type"))
                                mImage = atts
                                        .getValue(i)
                                        .equalsIgnoreCase("image/jpeg")
                                        || atts.getValue(i).equalsIgnoreCase(
                                        "image/jpg");
                        }

                        // An enclosure url whose type is not JPEG is dropped rather than stored as
                        // a link.
                        if (!StringUtils.isNullOrEmpty(url)) {
                            if (mImage)
                                mEnclosure = url;
                        }
                    }
                }
            }
        } else if (mType == 1) {
            // Atom format
            if (localName.equalsIgnoreCase("entry")) {
                mStarted = true;
                mItem = new Story();
                mLink = null;
                mEnclosure = null;
                mImage = false;

                if (!StringUtils.isNullOrEmpty(mLink2))
                    mItem.setLink2(mLink2);
            }

            if (mStarted) {
                if (localName.equalsIgnoreCase("link")) {
                    if (atts.getLength() > 0) {
                        // Empty defaults keep the comparisons below valid when an attribute is
                        // absent.
                        String rel = "";
                        String href = "";
                        String type = "";

                        for (int i = 0; i < atts.getLength(); i++) {
                            if (atts.getLocalName(i).equalsIgnoreCase("rel"))
                                rel = atts.getValue(i);
                            else if (atts.getLocalName(i).equalsIgnoreCase(
                                    "href"))
                                href = atts.getValue(i);
                            else if (atts.getLocalName(i).equalsIgnoreCase(
                                    "type"))
                                type = atts.getValue(i);
                        }

                        // For example, rel="enclosure" with type="image/png" matches neither
                        // branch, leaving mImage and both URLs as they were.
                        if (rel.equalsIgnoreCase("image")
                                || (rel.equalsIgnoreCase("enclosure") && type
                                .equalsIgnoreCase("image/jpeg"))) {
                            mImage = true;
                            mEnclosure = href;
                        } else if (rel.equalsIgnoreCase("alternate")) {
                            mImage = false;
                            mLink = href;
                        }
                    }
                }
            }
        }
        // in all cases assign a new string builder.
        mSB = new StringBuilder("");
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (mStarted) {
            if (mType == 0) {
                // The story is stamped with this handler's feed id and URL only as it is added.
                if (localName.equalsIgnoreCase("item")) {
                    mItem.setFeedID(mFeedID);
                    mItem.setFeedURL(mFeedURL);

                    if (mItems == null)
                        mItems = new Vector<>();

                    mItems.add(mItem);
                }

                // Falls back to the qualified name, which covers parsers that report an empty
                // local name.
                if (localName.equalsIgnoreCase("title"))
                    mItem.setTitle(mSB.toString().trim());
                else if (qName.equalsIgnoreCase("title"))
                    mItem.setTitle(mSB.toString().trim());

                // A text element also sets the title, overwriting any title closed earlier in the
                // same item.
                if (localName.equalsIgnoreCase("text"))
                    mItem.setTitle(mSB.toString().trim());

                if (localName.equalsIgnoreCase("description")) {
                    // If Html.fromHtml throws, the trace is printed and the description is left
                    // unset.
                    try {
                        String description = null;

                        if (mCleanHTML)
                            description = Html.fromHtml(mSB.toString())
                                    .toString();
                        else
                            description = mSB.toString();

                        mItem.setDescription(description);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // RSS links come from element text. mLink is not used in this branch.
                if (localName.equalsIgnoreCase("link"))
                    mItem.setLink(mSB.toString());

                if (localName.equalsIgnoreCase("pubdate"))
                    mItem.setPubDate(mSB.toString());

                // Stores mEnclosure only when the last type attribute seen was JPEG.
                if (localName.equalsIgnoreCase("content")) {
                    if (mImage)
                        mItem.setEnclosure(mEnclosure);
                }

                // The first non-empty enclosure is kept. When no attribute URL was collected, the
                // element's text is used, as for an image element whose body is the URL.
                if (localName.equalsIgnoreCase("enclosure") || localName.equalsIgnoreCase("thumbnail") || localName.equalsIgnoreCase("image") || localName.equalsIgnoreCase("video-thumb")) {
                    if (StringUtils.isNullOrEmpty(mItem.getEnclosure())) {
                        if (!StringUtils.isNullOrEmpty(mEnclosure))
                            mItem.setEnclosure(mEnclosure);
                        else
                            mItem.setEnclosure(mSB.toString());
                    }
                }

                // parseInt throws NumberFormatException on non-numeric or padded text, and that
                // exception ends the parse.
                if (localName.equalsIgnoreCase("seedsortid"))
                    mItem.setSortID(Integer.parseInt(mSB.toString()));

                if (localName.equalsIgnoreCase("guid"))
                    mItem.setGuid(mSB.toString());

                if (localName.equalsIgnoreCase("seedcustomatt1"))
                    mItem.setCustomAtt1(mSB.toString());

                if (localName.equalsIgnoreCase("seedcustomatt2"))
                    mItem.setCustomAtt2(mSB.toString());

                if (localName.equalsIgnoreCase("seedcustomatt3"))
                    mItem.setCustomAtt3(mSB.toString());

                if (localName.equalsIgnoreCase("seedcustomatt4"))
                    mItem.setCustomAtt4(mSB.toString());

                if (localName.equalsIgnoreCase("seedcustomatt5"))
                    mItem.setCustomAtt5(mSB.toString());
            } else if (mType == 1) {
                // Same completion step as an RSS item, triggered by an Atom entry.
                if (localName.equalsIgnoreCase("entry")) {
                    mItem.setFeedID(mFeedID);
                    mItem.setFeedURL(mFeedURL);

                    if (mItems == null)
                        mItems = new Vector<>();

                    mItems.add(mItem);
                }

                if (localName.equalsIgnoreCase("title"))
                    mItem.setTitle(mSB.toString().trim());

                if (localName.equalsIgnoreCase("description")) {
                    String description = null;

                    if (mCleanHTML)
                        description = Html.fromHtml(mSB.toString()).toString();
                    else
                        description = mSB.toString();

                    mItem.setDescription(description);
                }

                // Precedence: an image link's href goes to the enclosure. Otherwise a
                // rel="alternate" href becomes the link. Otherwise the element's text is used.
                if (localName.equalsIgnoreCase("link")) {
                    if (mImage)
                        mItem.setEnclosure(mEnclosure);
                    else if (!StringUtils.isNullOrEmpty(mLink))
                        mItem.setLink(mLink);
                    else
                        mItem.setLink(mSB.toString());
                }

                // An mp4-video element's text overwrites any link set earlier in the entry.
                if (localName.equalsIgnoreCase("mp4-video"))
                    mItem.setLink(mSB.toString());

                // Several date element names are accepted, and whichever closes last sets the
                // date.
                if (localName.equalsIgnoreCase("published")
                        || localName.equalsIgnoreCase("pubDate")
                        || localName.equalsIgnoreCase("updated")
                        || localName.equalsIgnoreCase("postdate"))
                    mItem.setPubDate(mSB.toString());

                // Unlike the RSS branch, this uses only the element's text and ignores mEnclosure.
                if (localName.equalsIgnoreCase("thumbnail") || localName.equalsIgnoreCase("image") || localName.equalsIgnoreCase("video-thumb")) {
                    if (StringUtils.isNullOrEmpty(mItem.getEnclosure())) {
                        mItem.setEnclosure(mSB.toString());
                    }
                }

                // Content also sets the description, so whichever of description or content closes
                // later wins.
                if (localName.equalsIgnoreCase("content")) {
                    String description = null;

                    if (mCleanHTML)
                        description = Html.fromHtml(mSB.toString()).toString();
                    else
                        description = mSB.toString();

                    mItem.setDescription(description);
                }
            }

            // in all cases with data, clear the string builder
            mSB = new StringBuilder("");
        } else if (localName.equalsIgnoreCase("link"))
            mLink2 = mSB.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text may arrive in several chunks per element, and all of them are appended.
        String sChar = new String(ch, start, length);
        mSB.append(sChar);
    }
}
