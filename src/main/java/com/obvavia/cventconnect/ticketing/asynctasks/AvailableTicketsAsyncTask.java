/*
 * Fetches a venue's upcoming shows from a SOAP web service on a background thread. doInBackground
 * reads the endpoint, key and venue from SeedPreferences and fills them into the envelope template
 * built in the constructor. It posts the envelope through getResponseByXML and hands the decoded
 * reply to AvailableTicketsParserHandler. When there is no connection, or any exception is thrown,
 * the task cancels itself, so AsyncTask delivers the empty Shows to onCancelled instead of
 * onPostExecute.
 */
package com.obvavia.cventconnect.ticketing.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.ticketing.models.Shows;
import com.obvavia.cventconnect.ticketing.xml.AvailableTicketsParserHandler;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AvailableTicketsAsyncTask extends AsyncTask<String, Void, Shows> {

    /**
     * SOAP envelope template: %1$s takes the key and %2$s the venue, both filled by String.format
     * in doInBackground.
     */
    private final String mSoapFormat;

    /**
     * Endpoint for the post. doInBackground overwrites it whenever the
     * TicketingUrlAvailableTickets setting is non-empty, so a value given to setPostUrl survives
     * only while that setting is empty.
     */
    private String mPostURL = "https://laughstub.com/api/cardSwipe.cfc?wsdl";

    public AvailableTicketsAsyncTask() {
        super();

        // XML Format for the soap data
        mSoapFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                + "<soap:Body>\n" + "<getUpcomingShows xmlns=\"https://api\">\n" + "<key>%1$s</key>\n"
                + "<venue>%2$s</venue>\n" + "</getUpcomingShows>\n" + "</soap:Body>\n" + "</soap:Envelope>";
    }

    /**
     * The url arguments passed to execute are never read; every input comes from the settings.
     */
    @Override
    protected Shows doInBackground(String... url) {

        // Service configuration
        Context ctx = EventApplication.getContext();
        SeedPreferences settings = SeedPreferences.getSettings(ctx);
        if (!StringUtils.isNullOrEmpty(settings.getString("TicketingUrlAvailableTickets", ""))) {
            mPostURL = settings.getString("TicketingUrlAvailableTickets", "");
        }
        // Key and venue fall back to built-in defaults when the settings lack them.
        String api_key = settings.getString("TicketingKey", "test123");
        String venue_name = settings.getString("TicketingVenueName", "lstest");

        // Build POST body for web service
        String requestString = String.format(mSoapFormat, api_key, venue_name);

        // Send and receive the request from the web service.
        Shows response_tickets = new Shows();
        // When offline, no request is sent; the else branch cancels and the empty Shows created
        // above is returned.
        if (SeedUtils.isConnected(EventApplication.getContext())) {
            try {
                // Get the XML response from the Web Service.
                String response_obj = getResponseByXML(mPostURL, requestString); // Send
                                                                                 // XML
                                                                                 // Request
                                                                                 // to the
                                                                                 // Server

                // Parse the XML response from the web service
                AvailableTicketsParserHandler availTixParser = new AvailableTicketsParserHandler();

                // The parser reads a stream, so the decoded reply is turned back into UTF-8 bytes.
                InputStream s = new ByteArrayInputStream(response_obj.getBytes(Charset.forName("UTF-8")));
                response_tickets = availTixParser.parse(s);
            }
            catch (Exception e) {
                // Any failure in posting, decoding or parsing lands here, and response_tickets
                // keeps the empty Shows. Cancelling routes that value to onCancelled.
                this.cancel(true); // Cancel
            }
        }
        else {
            this.cancel(true); // Cancel
        }

        // Return the Response
        return response_tickets;

    }

    /** Sending data to the server using the HTTPPost method and using Soap Format. */
    public String getResponseByXML(String URL, String request) throws ClientProtocolException, IOException {

        // A new DefaultHttpClient is built for every call, and execute blocks until the reply
        // arrives, which is why this runs from doInBackground off the main thread.
        HttpPost httpPost = new HttpPost(URL);

        StringEntity entity;

        entity = new StringEntity(request, "UTF-8");
        httpPost.setHeader("Content-Type", "text/xml");
        // SOAPAction names the getUpcomingShows operation, matching the body element of the
        // envelope.
        httpPost.setHeader("SOAPAction", "https://api/getUpcomingShows");
        httpPost.setEntity(entity);

        HttpClient httpClient = new DefaultHttpClient();

        HttpResponse httpResp = httpClient.execute(httpPost);

        // The body is read as a string and passed through Html.fromHtml, which decodes character
        // entities; the parser receives the plain text it yields.
        String response_string = Html.fromHtml(EntityUtils.toString(httpResp.getEntity())).toString();

        // The whole decoded reply goes to the debug log under the tag request.
        Log.d("request", response_string);

        return response_string;
    }

    /**
     * Takes effect only while the TicketingUrlAvailableTickets setting is empty, since
     * doInBackground overwrites this field otherwise.
     */
    public void setPostUrl(String postUrl) {
        mPostURL = postUrl;
    }

}
