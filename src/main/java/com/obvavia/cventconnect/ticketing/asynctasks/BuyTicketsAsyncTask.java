/*
 * Submits a ticket sale to a SOAP web service on a background thread and reports a single result.
 * doInBackground takes nine string arguments in a fixed order and reads the endpoint, key and
 * venue from SeedPreferences. It fills the sellTicket envelope, posts it via getResponseByXML and
 * parses the reply with BuyTicketParserHandler. It returns the first parsed Ticket, or new
 * Ticket(false) when nothing was parsed. When offline, or on any exception, it cancels itself, so
 * AsyncTask hands the result to onCancelled rather than onPostExecute.
 */
package com.obvavia.cventconnect.ticketing.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.ticketing.models.Ticket;
import com.obvavia.cventconnect.ticketing.xml.BuyTicketParserHandler;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BuyTicketsAsyncTask extends AsyncTask<String, Void, Ticket> {

    /**
     * Template with eleven positional slots: key, venue, showing ID, tier ID, quantity, first
     * name, last name, email, card number, expiry and CVV. userName and paymentType are fixed in
     * the text.
     */
    private final String mSoapFormat;
    /**
     * Overwritten in doInBackground whenever the TicketingUrlBuyTickets setting is non-empty, so
     * setPostUrl matters only while that setting is empty.
     */
    private String mPostURL = "https://laughstub.com/api/cardSwipeV2.cfc?wsdl";

    public BuyTicketsAsyncTask() {
        super();

        // XML Format for the soap data
        mSoapFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + "<sellTicket xmlns=\"https://api\">" + "<key>%1$s</key>" + "<venue>%2$s</venue>"
                + "<userName>mobile</userName>" + "<showTiminigID>%3$s</showTiminigID>"
                + "<showTierID>%4$s</showTierID>" + "<quantity>%5$s</quantity>" + "<firstName>%6$s</firstName>"
                + "<lastName>%7$s</lastName>" + "<email>%8$s</email>" + "<paymentType>0</paymentType>"
                + "<ccNumber>%9$s</ccNumber>" + "<expiry>%10$s</expiry>" + "<cvv>%11$s</cvv>" + "</sellTicket>"
                + "</soap:Body>" + "</soap:Envelope>";
    }

    /**
     * Expects params in this order: show timing ID, show tier ID, quantity, first name, last name,
     * email, card number, expiry, CVV. Passing fewer than nine throws
     * ArrayIndexOutOfBoundsException before the try block, so that error is not turned into a
     * cancel.
     */
    @Override
    protected Ticket doInBackground(String... params) {

        // Service configuration
        Context ctx = EventApplication.getContext();
        SeedPreferences settings = SeedPreferences.getSettings(ctx);
        if (!StringUtils.isNullOrEmpty(settings.getString("TicketingUrlBuyTickets", ""))) {
            mPostURL = settings.getString("TicketingUrlBuyTickets", "");
        }
        // Built-in defaults are used when the key or venue setting is missing.
        String api_key = settings.getString("TicketingKey", "test123");
        String venue_name = settings.getString("TicketingVenueName", "lstest");

        // User Info - values passed in as task parameters
        String showtimingID = params[0];
        String showTierID = params[1];
        String quantity = params[2];
        String firstname = params[3];
        String lastname = params[4];
        String email = params[5];
        String ccnumber = params[6];
        String expiry = params[7];
        String cvv = params[8];

        // Build POST body for web service; user-entered values are escaped for XML
        String requestString = String.format(mSoapFormat, api_key, venue_name, showtimingID, showTierID, quantity,
                escapeXml(firstname), escapeXml(lastname), escapeXml(email), escapeXml(ccnumber), escapeXml(expiry),
                escapeXml(cvv));

        // Send and receive the request from the web service.
        List<Ticket> response_tickets = new ArrayList<Ticket>();
        // Offline, no request is sent, and the still-empty list makes the method return new
        // Ticket(false) after cancelling.
        if (SeedUtils.isConnected(EventApplication.getContext())) {
            try {
                // Get the XML response from the Web Service.
                String response_obj = getResponseByXML(mPostURL, requestString); // Send
                                                                                 // XML
                                                                                 // Request
                                                                                 // to the
                                                                                 // Server

                // Parse the XML response from the web service
                BuyTicketParserHandler buyDupCheckParser = new BuyTicketParserHandler();

                // The parser takes a stream, so the decoded reply is re-encoded as UTF-8 bytes.
                InputStream s = new ByteArrayInputStream(response_obj.getBytes(Charset.forName("UTF-8")));
                response_tickets = buyDupCheckParser.parse(s);
            }
            catch (Exception e) {
                // A failure anywhere in posting or parsing leaves response_tickets empty, so the
                // value handed to onCancelled is new Ticket(false).
                this.cancel(true); // Cancel
            }
        }
        else {
            this.cancel(true); // Cancel
        }

        // Return the Response
        return response_tickets.size() > 0 ? response_tickets.get(0) : new Ticket(false);

    }

    /**
     * TextUtils.htmlEncode replaces characters such as <, >, & and quotes with entities, so O'Neil
     * becomes O&#39;Neil and cannot break the envelope. A null stays null, which String.format
     * then writes as the text null. The IDs and quantity are inserted without this step.
     */
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /** Sending data to the server using the HTTPPost method and using Soap Format. */
    public String getResponseByXML(String URL, String request) throws ClientProtocolException, IOException {

        // A fresh client is created per call, and execute blocks until the reply arrives, so this
        // must run from doInBackground.
        HttpPost httpPost = new HttpPost(URL);

        StringEntity entity;

        entity = new StringEntity(request, "UTF-8");
        httpPost.setHeader("Content-Type", "text/xml");
        // SOAPAction names the sellTicket operation used in the envelope body.
        httpPost.setHeader("SOAPAction", "https://api/sellTicket");
        httpPost.setEntity(entity);

        HttpClient httpClient = new DefaultHttpClient();

        HttpResponse httpResp = httpClient.execute(httpPost);

        // Html.fromHtml decodes character entities in the body; the plain text it returns is what
        // the parser reads.
        String response_string = Html.fromHtml(EntityUtils.toString(httpResp.getEntity())).toString();

        // The decoded reply is written to the debug log under the tag request.
        Log.d("request", response_string);

        return response_string;
    }

    /**
     * doInBackground replaces this value whenever the TicketingUrlBuyTickets setting is non-empty.
     */
    public void setPostUrl(String postUrl) {
        mPostURL = postUrl;
    }

}
