/*
 * Reads an XML response of tier records into a ShowTiers collection in a single pull-parser pass.
 * A show or error start tag opens a fresh ShowTier, and text events store the latest text. Each
 * field end tag copies that text into the open tier, except code and description, which go onto
 * the collection. A tier is added only if it is still valid when its element closes.
 */
package com.obvavia.cventconnect.ticketing.xml;

import com.obvavia.cventconnect.ticketing.models.ShowTier;
import com.obvavia.cventconnect.ticketing.models.ShowTiers;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the server's xml response with respect to Show Tiers and adds the info to the ShowTier model. A list of showTiers
 * is returned upon successful parsing of the xml.
 * 
 */
public class ShowTiersParserHandler {

	private ShowTier mShowTier;
	/**
	 * Created only in the constructor, so repeated parse calls on one instance add to this same
	 * object.
	 */
	private ShowTiers mShowTiers;
	/**
	 * Stays true after a tier closes invalid, which is how a dropped tier is detected later.
	 */
	private boolean mShowIsOpen;

	/** Used to hold characters read by the XML parser */
	private String text;

	public ShowTiersParserHandler() {
		mShowIsOpen = false;
		mShowTiers = new ShowTiers();
	}

	public ShowTiers parse(InputStream is) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();

			// XML PARSING LOOP BEGINS //
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("show") || tagname.equalsIgnoreCase("error")) {
						// The previous tier never closed validly, so the collection is marked
						// invalid before the tier is replaced.
						if (mShowIsOpen) {
							mShowTiers.setValid(false);
						}
						mShowTier = new ShowTier();
						mShowIsOpen = true;
					}
					break;
				case XmlPullParser.TEXT:
					// Only the most recent text event is kept and it is never cleared; each end
					// tag reads whatever text preceded it.
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					try {
						if (tagname.equalsIgnoreCase("show") || tagname.equalsIgnoreCase("error")) {
							// An invalid tier is skipped and the open flag stays true.
							if (mShowTier.isValid()) {
								mShowTiers.add(mShowTier);
								mShowIsOpen = false;
							}
						} else if (tagname.equalsIgnoreCase("showTierID")) {
							// An empty value invalidates both the tier and the collection
							// immediately.
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								mShowTier.setShowTierID(Long.parseLong(text));
							}
						} else if (tagname.equalsIgnoreCase("tierID")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								mShowTier.setTierID(Long.parseLong(text));
							}
						} else if (tagname.equalsIgnoreCase("tierName")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								mShowTier.setTierName(text);
							}
						} else if (tagname.equalsIgnoreCase("ticketPrice")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								mShowTier.setTicketPrice(text);
							}
						} else if (tagname.equalsIgnoreCase("availableTickets")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								mShowTier.setAvailableTickets(Integer.parseInt(text));
							}
						} else if (tagname.equalsIgnoreCase("allowOversell")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								// Only the exact text "1" allows overselling; any other value
								// gives false.
								mShowTier.setAllowOversell(text.equals("1"));
							}
						}
						// Error Tags
						else if (tagname.equalsIgnoreCase("code")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								mShowTiers.setErrorCode(text);
							}
						} else if (tagname.equalsIgnoreCase("description")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mShowTiers.setValid(false);
								mShowTier.setValid(false);
							} else {
								mShowTiers.setErrorMessage(text);
							}
						}
					} catch (NumberFormatException nfe) {
						// If an exception occurs while we are trying to parse, set the object to invalid
						mShowTiers.setValid(false);
						// Unlike an empty value, a bad number reaches this catch; for example,
						// availableTickets "ten" invalidates both the tier and the collection
						// here.
						mShowTier.setValid(false);
					}
					break;
				}
				// Go to next XML Node
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Whatever tiers were added before the failure are still returned.
			mShowTiers.setValid(false);
		} catch (IOException e) {
			e.printStackTrace();
			mShowTiers.setValid(false);
		}
		// Upon encountering an invalid show, it remains unadded,
		// and also invalidates the showTiers list
		if (mShowIsOpen) {
			// Also covers a stream that ended or failed inside a show element.
			mShowTiers.setValid(false);
		}
		return mShowTiers;
	}
}
