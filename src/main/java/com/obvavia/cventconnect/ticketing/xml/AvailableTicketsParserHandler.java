/*
 * Reads an XML response of show records into a Shows collection in a single pull-parser pass. A
 * show or error start tag opens a fresh Show, and text events store the latest text. Each field
 * end tag copies that text into the open Show, except code and description, which go onto the
 * collection. A Show joins the collection only if it is still valid when its element closes.
 */
package com.obvavia.cventconnect.ticketing.xml;

import com.obvavia.cventconnect.ticketing.models.Show;
import com.obvavia.cventconnect.ticketing.models.Shows;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the server's xml response with respect to Available Tickets and adds the info to the Show model. A list of
 * shows is returned upon successful parsing of the xml.
 * 
 */
public class AvailableTicketsParserHandler {

	private Show mShow;
	/**
	 * Created only in the constructor, so repeated parse calls on one instance add to and return
	 * this same object.
	 */
	private Shows mShows;
	/**
	 * Set by a show or error start tag and cleared only when that element closes with a valid
	 * Show, so a dropped record leaves it true.
	 */
	private boolean mShowIsOpen;

	/** Used to hold characters read by the XML parser */
	private String text;

	public AvailableTicketsParserHandler() {
		mShowIsOpen = false;
		mShows = new Shows();
	}

	public Shows parse(InputStream is) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// With a null encoding, the parser works out the encoding from the stream itself.
			parser.setInput(is, null);

			int eventType = parser.getEventType();

			// XML PARSING LOOP BEGINS //
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("show") || tagname.equalsIgnoreCase("error")) {
						// The previous record never closed validly, so the collection is marked
						// invalid before that record is replaced.
						if (mShowIsOpen) {
							mShows.setValid(false);
						}
						mShow = new Show();
						mShowIsOpen = true;
					}
					break;
				case XmlPullParser.TEXT:
					// Holds only the most recent text event and is never cleared, so each end tag
					// reads whatever text came last before it.
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					try {
						if (tagname.equalsIgnoreCase("show") || tagname.equalsIgnoreCase("error")) {
							// An invalid Show is left out and the open flag stays true, so the
							// dropped record later makes the collection invalid.
							if (mShow.isValid()) {
								mShows.add(mShow);
								mShowIsOpen = false;
							}
						} else if (tagname.equalsIgnoreCase("showID")) {
							// An empty value invalidates the Show and the collection at once,
							// while a bad number only invalidates the Show.
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShow.setShowID(Long.parseLong(text));
							}
						} else if (tagname.equalsIgnoreCase("showTimingID")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShow.setShowTimingID(Long.parseLong(text));
							}
						} else if (tagname.equalsIgnoreCase("showName")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShow.setShowName(text);
							}
						} else if (tagname.equalsIgnoreCase("showDate")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShow.setShowDate(text);
							}
						} else if (tagname.equalsIgnoreCase("availableTickets")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								// For example, "12" stores 12, while "abc" throws
								// NumberFormatException; the Show is then marked invalid and is
								// not added at its end tag.
								mShow.setAvailableTickers(Integer.parseInt(text));
							}
						} else if (tagname.equalsIgnoreCase("hasTiers")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								// Only the exact text "1" gives true; "true" or "0" give false.
								mShow.setHasTiers(text.equals("1"));
							}
						} else if (tagname.equalsIgnoreCase("ticketPrice")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShow.setTicketPrice(text);
							}
						} else if (tagname.equalsIgnoreCase("checkedIn")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShow.setCheckedIn(text.equals("1"));
							}
						} else if (tagname.equalsIgnoreCase("ticketsSold")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShow.setTicketsSold(Integer.parseInt(text));
							}
						}
						// Error Tags
						else if (tagname.equalsIgnoreCase("code")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShows.setErrorCode(text);
							}
						} else if (tagname.equalsIgnoreCase("description")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShows.setValid(false);
								mShow.setValid(false);
							} else {
								mShows.setErrorMessage(text);
							}
						}
					} catch (NumberFormatException nfe) {
						// If an exception occurs while we are trying to parse, set the object to invalid
						mShow.setValid(false);
					}
					break;
				}
				// Go to next XML Node
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// The collection is still returned, holding any shows added before the failure.
			mShows.setValid(false);
		} catch (IOException e) {
			e.printStackTrace();
			mShows.setValid(false);
		}
		// Upon encountering an invalid show, it remains unadded,
		// and also invalidates the shows list
		if (mShowIsOpen) {
			// Also covers a stream that ended or failed while inside a show element.
			mShows.setValid(false);
		}
		return mShows;
	}
}
