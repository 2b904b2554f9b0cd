package com.obvavia.cventconnect.ticketing.xml;

import com.obvavia.cventconnect.ticketing.models.TicketDupCheck;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the server's xml response with respect to Buy Ticket Duplicate Check and adds the info to the Ticket model. A list
 * of tickets is returned upon successful parsing of the xml.
 * 
 */
public class BuyTicketDupCheckParserHandler {

	private TicketDupCheck mTicket;
	/**
	 * This is package-private and returned as is by getTickets and parse, so callers share this
	 * live list.
	 */
	List<TicketDupCheck> mTickets;

	/** Used to hold characters read by the XML parser */
	private String text;

	public BuyTicketDupCheckParserHandler() {
		mTickets = new ArrayList<TicketDupCheck>();
	}

	public List<TicketDupCheck> getTickets() {
		return mTickets;
	}

	public List<TicketDupCheck> parse(InputStream is) {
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
					// Each success or error element starts a fresh record. With no open flag, a
					// record whose end tag never arrives is simply not added.
					if (tagname.equalsIgnoreCase("success") || tagname.equalsIgnoreCase("error")) {
						mTicket = new TicketDupCheck();
					}
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					try {
						if (tagname.equalsIgnoreCase("success") || tagname.equalsIgnoreCase("error")) {
							// Added whether valid or not, so callers must check isValid on each
							// entry.
							mTickets.add(mTicket);
						} else if (tagname.equalsIgnoreCase("hasPurchasedRecently")) {
							// hasPurchasedRecently is the only required field here; the others are
							// skipped when empty.
							if (StringUtils.isNullOrEmpty(text)) {
								mTicket.setValid(false);
								// Clearing text after use keeps a value from carrying over to an
								// end tag that had no text event of its own.
								text = "";
							} else {
								mTicket.setHasPurchasedRecently(text);
							}
						} else if (tagname.equalsIgnoreCase("transactionTime")) {
							if (!StringUtils.isNullOrEmpty(text)) {
								mTicket.setTransactionTime(text);
								text = "";
							}
						} else if (tagname.equalsIgnoreCase("eventName")) {
							if (!StringUtils.isNullOrEmpty(text)) {
								mTicket.setEventName(text);
								text = "";
							}
						} else if (tagname.equalsIgnoreCase("eventID")) {
							if (!StringUtils.isNullOrEmpty(text)) {
								mTicket.setEventID(Long.parseLong(text));
								text = "";
							}
						} else if (tagname.equalsIgnoreCase("quantity")) {
							if (!StringUtils.isNullOrEmpty(text)) {
								mTicket.setQuantity(Integer.parseInt(text));
								text = "";
							}
						}
						// Error Tags
						else if (tagname.equalsIgnoreCase("description")) {
							if (!StringUtils.isNullOrEmpty(text)) {
								mTicket.setErrorMessage(text);
								text = "";
							}
						} else if (tagname.equalsIgnoreCase("code")) {
							if (!StringUtils.isNullOrEmpty(text)) {
								mTicket.setErrorCode(text);
								text = "";
							}
						}

					} catch (NumberFormatException nfe) {
						// If an exception occurs while we are trying to parse, set the object to invalid
						if (!StringUtils.isNullOrEmpty(text)) {
							mTicket.setValid(false);
						}
					}
					break;
				}
				// Go to next XML Node
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// The flag lands on the most recently started record, which may already be in the
			// returned list.
			mTicket.setValid(false);
		} catch (IOException e) {
			e.printStackTrace();
			mTicket.setValid(false);
		}
		return mTickets;
	}
}
