package com.obvavia.cventconnect.ticketing.xml;

import com.obvavia.cventconnect.ticketing.models.TicketTotal;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the server's xml response with respect to Buy Ticket Total Price and adds the info to the Ticket total model. A list
 * of tickets is returned upon successful parsing of the xml.
 * 
 */
public class BuyTicketTotalParserHandler {

	private TicketTotal mTicket;
	/**
	 * Returned as is by getTickets and parse, and it keeps growing across calls on one instance.
	 */
	List<TicketTotal> mTickets;

	/** Used to hold characters read by the XML parser */
	private String text;

	public BuyTicketTotalParserHandler() {
		mTickets = new ArrayList<TicketTotal>();
	}

	public List<TicketTotal> getTickets() {
		return mTickets;
	}

	public List<TicketTotal> parse(InputStream is) {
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
					if (tagname.equalsIgnoreCase("ticket") || tagname.equalsIgnoreCase("error")) {
						// Both ticket and error create a TicketTotal, so error fields share the
						// model with the amounts.
						mTicket = new TicketTotal();
					}
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					try {
						if (tagname.equalsIgnoreCase("ticket") || tagname.equalsIgnoreCase("error")) {
							// Added whether valid or not; every field below marks it invalid when
							// empty.
							mTickets.add(mTicket);
						} else if (tagname.equalsIgnoreCase("amount")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mTicket.setValid(false);
							} else {
								// Float.parseFloat trims surrounding whitespace and accepts
								// exponent forms, so " 12.50 " gives 12.5 and "1e2" gives 100.0.
								// Being float, a value such as 0.10 is not stored exactly.
								mTicket.setAmount(Float.parseFloat(text));
							}
						} else if (tagname.equalsIgnoreCase("serviceFee")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mTicket.setValid(false);
							} else {
								mTicket.setServiceFee(Float.parseFloat(text));
							}
						} else if (tagname.equalsIgnoreCase("subTotal")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mTicket.setValid(false);
							} else {
								mTicket.setSubTotal(Float.parseFloat(text));
							}
						} else if (tagname.equalsIgnoreCase("tax")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mTicket.setValid(false);
							} else {
								mTicket.setTax(Float.parseFloat(text));
							}
						}
						// Error Tags
						else if (tagname.equalsIgnoreCase("description")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mTicket.setValid(false);
							} else {
								mTicket.setErrorMessage(text);
							}
						} else if (tagname.equalsIgnoreCase("code")) {
							if (StringUtils.isNullOrEmpty(text)) {
								mTicket.setValid(false);
							} else {
								mTicket.setErrorCode(text);
							}
						}

					} catch (NumberFormatException nfe) {
						// If an exception occurs while we are trying to parse, set the object to invalid
						mTicket.setValid(false);
					}
					break;
				}
				// Go to next XML Node
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Only the current record is flagged, and it may already be in the returned list.
			mTicket.setValid(false);
		} catch (IOException e) {
			e.printStackTrace();
			mTicket.setValid(false);
		}
		return mTickets;
	}
}
