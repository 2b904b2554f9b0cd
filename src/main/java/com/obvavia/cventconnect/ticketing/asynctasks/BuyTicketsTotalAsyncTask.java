/*
 * Requests the total price for a quantity of tickets in one tier of a showing from a SOAP web
 * service, on a background thread. doInBackground takes the showing ID, tier ID and quantity,
 * reads the endpoint, key and venue from SeedPreferences, fills the getTotalAmount envelope and
 * posts it through getResponseByXML. BuyTicketTotalParserHandler parses the decoded reply into a
 * list. The first TicketTotal is returned, or new TicketTotal(false) when the list is empty. No
 * connection, or any exception, cancels the task, so the result reaches onCancelled instead of
 * onPostExecute.
 */
package com.obvavia.cventconnect.ticketing.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.ticketing.models.TicketTotal;
import com.obvavia.cventconnect.ticketing.xml.BuyTicketTotalParserHandler;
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

public class BuyTicketsTotalAsyncTask extends AsyncTask<String, Void, TicketTotal> {

    /**
     * Five positional slots: key, venue, showing ID, tier ID and quantity; paymentType is fixed at
     * 0 in the text.
     */
    private final String mSoapFormat;
    /**
     * Overwritten in doInBackground when the TicketingUrlTicketTotal setting is non-empty.
     */
    private String mPostURL = "https://laughstub.com/api/cardSwipeV2.cfc?wsdl";

    public BuyTicketsTotalAsyncTask() {
        super();

        // XML Format for the soap data
        mSoapFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                + "<soap:Body>\n" + "<getTotalAmount xmlns=\"https://api\">\n" + "<key>%1$s</key>\n"
                + "<venue>%2$s</venue>\n" + "<showTiminigID>%3$s</showTiminigID>\n"
                + "<showTierID>%4$s</showTierID>\n" + "<quantity>%5$s</quantity>\n" + "<paymentType>0</paymentType>\n"
                + "</getTotalAmount>\n" + "</soap:Body>\n" + "</soap:Envelope>";
    }

    /**
     * params must hold show timing ID, show tier ID and quantity in that order; fewer than three
     * throws before the try block. The values are inserted into the envelope without escaping.
     */
    @Override
    protected TicketTotal doInBackground(String... params) {

        // Service configuration
        Context ctx = EventApplication.getContext();
        SeedPreferences settings = SeedPreferences.getSettings(ctx);
        if (!StringUtils.isNullOrEmpty(settings.getString("TicketingUrlTicketTotal", ""))) {
            mPostURL = settings.getString("TicketingUrlTicketTotal", "");
        }
        // Built-in defaults apply when the key or venue settings are missing.
        String api_key = settings.getString("TicketingKey", "test123");
        String venue_name = settings.getString("TicketingVenueName", "lstest");

        // User Info - values passed in as task parameters
        String showTimingID = params[0];
        String showTierID = params[1];
        String quantity = params[2];

        // Build POST body for web service
        String requestString = String.format(mSoapFormat, api_key, venue_name, showTimingID, showTierID, quantity);

        // Send and receive the request from the web service.
        List<TicketTotal> response_tickets = new ArrayList<TicketTotal>();
        // Offline, no request is sent, and the empty list makes the return value new
        // TicketTotal(false).
        if (SeedUtils.isConnected(EventApplication.getContext())) {
            try {
                // Get the XML response from the Web Service.
                String response_obj = getResponseByXML(mPostURL, requestString); // Send
                                                                                 // XML
                                                                                 // Request
                                                                                 // to the
                                                                                 // Server

                // Parse the XML response from the web service
                BuyTicketTotalParserHandler buyDupCheckParser = new BuyTicketTotalParserHandler();

                // The parser reads a stream, so the text is converted back to UTF-8 bytes.
                InputStream s = new ByteArrayInputStream(response_obj.getBytes(Charset.forName("UTF-8")));
                response_tickets = buyDupCheckParser.parse(s);
            }
            catch (Exception e) {
                // Failures in posting or parsing leave the list empty, giving new
                // TicketTotal(false) to onCancelled.
                this.cancel(true); // Cancel
            }
        }
        else {
            this.cancel(true); // Cancel
        }

        // Return the Response
        return response_tickets.size() > 0 ? response_tickets.get(0) : new TicketTotal(false);
    }

    /** Sending data to the server using the HTTPPost method and using Soap Format. */
    public String getResponseByXML(String URL, String request) throws ClientProtocolException, IOException {

        // Each call builds its own DefaultHttpClient, and execute blocks, so this has to run in
        // doInBackground.
        HttpPost httpPost = new HttpPost(URL);

        StringEntity entity;

        entity = new StringEntity(request, "UTF-8");

        httpPost.setHeader("Content-Type", "text/xml");
        // SOAPAction names getTotalAmount, the operation in the envelope body.
        httpPost.setHeader("SOAPAction", "https://api/getTotalAmount");
        httpPost.setEntity(entity);

        HttpClient httpClient = new DefaultHttpClient();

        HttpResponse httpResp = httpClient.execute(httpPost);

        // Html.fromHtml decodes character entities in the body; the resulting plain text is what
        // gets parsed.
        String response_string = Html.fromHtml(EntityUtils.toString(httpResp.getEntity())).toString();

        // The decoded reply is written to the debug log under the tag request.
        Log.d("request", response_string);

        return response_string;
    }

    /**
     * Kept only while the TicketingUrlTicketTotal setting is empty; doInBackground replaces it
     * otherwise.
     */
    public void setPostUrl(String postUrl) {
        mPostURL = postUrl;
    }

}
