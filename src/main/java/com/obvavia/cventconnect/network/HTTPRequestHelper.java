/*
 * Sends HTTP GET, POST and PUT requests and hands back each reply in one of three forms: a Bundle
 * with the keys "RESPONSE", "STATUSCODE" and "STATUSRESPONSE", a readable InputStream, or a
 * ResponseHandler callback that forwards a Bundle to an Android Handler. The Bundle and stream
 * entry points for GET and POST pick a back end at call time: HttpURLConnection when
 * AppConstants.SUPPORTS_GINGERBREAD is true, otherwise the Apache DefaultHttpClient.
 * performPutResponse always uses DefaultHttpClient, and performGet/performPost always use
 * DefaultHttpClient with the constructor's handler. Each request builds a new header map from the
 * caller's headers plus a Content-Type for body-carrying methods. The HttpURLConnection paths keep
 * the open connection in mUrlConnection, which the Bundle path closes itself and the stream path
 * leaves for disconnect().
 */
package com.obvavia.cventconnect.network;

import static com.obvavia.cventconnect.util.LogUtils.LOGE;
import static com.obvavia.cventconnect.util.LogUtils.LOGW;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.util.LogUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * performGet and performPost deliver results only through the ResponseHandler given to the second
 * constructor. The methods that return a Bundle or an InputStream never read that field and work
 * with either constructor.
 */
public class HTTPRequestHelper {
    /** private string TAG for logging */
    private static final String TAG = LogUtils.makeLogTag(HTTPRequestHelper.class);

    /** The response handler. */
    private final ResponseHandler<String> responseHandler;

    /** The url connection. */
    private HttpURLConnection mUrlConnection;

    /** key to accept encoding header */
    private static final String ACCEPT_ENCODING = "Accept-Encoding";

    /** key to content type header */
    private static final String CONTENT_TYPE = "Content-Type";

    /** content type xml */
    public static final String MIME_XML = "application/xml";
    
    /** content type plain text */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    
    /** content type form data */
    public static final String MIME_FORM_ENCODED = "application/x-www-form-urlencoded";
    
    /** int representing a HTTP POST request type */
    private static final int POST_TYPE = 1;

    /** int representing a HTTP GET request type */
    private static final int GET_TYPE = 2;

    /** int representing a HTTP PUT request type */
    private static final int PUT_TYPE = 3;

    /**
     * Instantiates a new hTTP request helper.
	 */
	public HTTPRequestHelper() {
		// With no handler, only the Bundle- and stream-returning methods make use of this
		// instance, because execute is the only reader of responseHandler.
		responseHandler = null;
    }

    /**
     * Instantiates a new hTTP request helper.
	 */
	public HTTPRequestHelper(final ResponseHandler<String> responseHandler) {
		// Each response from performGet or performPost is passed to this handler, and its return
		// value is discarded; getResponseHandlerInstance builds one that posts the result to an
		// Android Handler.
		this.responseHandler = responseHandler;
    }

    /**
     * Perform a HTTP GET request.
     */
    public void performGet(final String url, final String username,
        final String password, final Map<String, String> additionalHeaders) {
        // GET passes a null content type and null params; performRequest adds neither a
        // Content-Type header nor a body for GET_TYPE.
        performRequest(null, url, username, password, additionalHeaders, null,
            GET_TYPE);
    }

    /**
     * Perform a HTTP POST request.
     */
    public void performPost(final String contentType, final String url,
        final String username, final String password,
        final Map<String, String> additionalHeaders,
        final Map<String, String> params) {
        // The caller's contentType only sets the Content-Type header; performRequest still encodes
        // params as a UTF-8 form entity whatever type is named.
        performRequest(contentType, url, username, password, additionalHeaders,
            params, POST_TYPE);
    }

    /**
     * Perform a HTTP POST request with Form Encoded Content
     */
    public void performPost(final String url, final String username,
        final String password, final Map<String, String> additionalHeaders,
        final Map<String, String> params) {
        // Same as the other overload, with the form-encoded MIME type filled in, which matches the
        // body that performRequest actually builds.
        performRequest(HTTPRequestHelper.MIME_FORM_ENCODED, url, username,
            password, additionalHeaders, params, POST_TYPE);
    }
    
    /**
     * Perform a HTTP GET request.
     */
    public Bundle performGetResponse(final String url, final String username,
        final String password, final Map<String, String> additionalHeaders) {

    	// The back end is chosen on every call. On the HttpURLConnection path the result can be
    	// null, for example when the URL fails to parse and the exception message is empty.
    	// executeResponse on the HttpClient path always returns a Bundle, possibly with no keys.
    	return (AppConstants.SUPPORTS_GINGERBREAD) ? performRequestResponseHttpURLConnection(null, url, username,
            password, additionalHeaders, null, GET_TYPE) :
            	performRequestResponseHTTPClient(null, url, username,
            	            password, additionalHeaders, null, GET_TYPE);
    }
    
    /**
     * Perform a HTTP GET request and return response as InputStream
     */
    public InputStream performGetResponseStream(final String url, final String username,
        final String password, final Map<String, String> additionalHeaders) {

    	// The caller owns the returned stream and must close it, and it may be null on any
    	// failure. On the HttpURLConnection path the connection stays open in mUrlConnection, so
    	// call disconnect() after the stream has been read.
    	return (AppConstants.SUPPORTS_GINGERBREAD) ? performRequestResponseStreamHttpURLConnection(null, url, username,
            password, additionalHeaders, null, GET_TYPE) :
            	performRequestResponseStreamHTTPClient(null, url, username,
            	            password, additionalHeaders, null, GET_TYPE);
    }

    /**
     * Perform a HTTP POST request.
     */
    public Bundle performPostResponse(final String contentType, final String url, final String username,
        final String password, final Map<String, String> additionalHeaders,
        final Map<String, String> params) {
        // On the HttpURLConnection path params become "k=v" pairs with URL-encoded values joined
        // by "&". On the HttpClient path they become a UrlEncodedFormEntity. In both cases
        // contentType is sent only as the header.
        return (AppConstants.SUPPORTS_GINGERBREAD) ? performRequestResponseHttpURLConnection(contentType, url, username,
            password, additionalHeaders, params, POST_TYPE) :
            	performRequestResponseHTTPClient(contentType, url, username,
            	            password, additionalHeaders, params, POST_TYPE);
    }

    /**
     * Perform a HTTP POST request with Form Encoded Content
     */
    public Bundle performPostResponse(final String url, final String username,
        final String password, final Map<String, String> additionalHeaders,
        final Map<String, String> params) {
        // Form-encoded POST whose back end is chosen the same way as in the overload above.
        return (AppConstants.SUPPORTS_GINGERBREAD) ? performRequestResponseHttpURLConnection(HTTPRequestHelper.MIME_FORM_ENCODED, url, username,
            password, additionalHeaders, params, POST_TYPE) :
                performRequestResponseHTTPClient(HTTPRequestHelper.MIME_FORM_ENCODED, url, username,
                        password, additionalHeaders, params, POST_TYPE);
    }

    
    /**
     * Perform a HTTP PUT request.
     */
    public Bundle performPutResponse(final String contentType, final String url, final String username,
        final String password, final Map<String, String> additionalHeaders,
        final Map<String, String> params) {
        // PUT ignores SUPPORTS_GINGERBREAD and always goes through HttpClient. Only the "body"
        // entry of params is sent, unchanged, as the entity, and any other keys are ignored.
        return performRequestResponseHTTPClient(contentType, url, username,
            password, additionalHeaders, params, PUT_TYPE);
    }
    
    /**
     * Perform a HTTP PUT request with XML Encoded Content
     */
    public Bundle performPutResponse(final String url, final String username,
        final String password, final Map<String, String> additionalHeaders,
        final Map<String, String> params) {
        // Defaults the Content-Type to application/xml; for example, params {"body": "<a/>"} sends
        // "<a/>" with that header.
        return performRequestResponseHTTPClient(HTTPRequestHelper.MIME_XML, url, username,
            password, additionalHeaders, params, PUT_TYPE);
    }

    /**
     * Disconnect the HttpURLConnection
     */
    public void disconnect() {
        // mUrlConnection can still be set here only after a stream-returning HttpURLConnection
        // call, because the Bundle path disconnects and clears it in its own finally block.
        if (mUrlConnection != null) {
            mUrlConnection.disconnect();
            // Clearing the reference makes a second disconnect() call do nothing.
            mUrlConnection = null;
        }
    }

    /**
     * Perform the HTTP Request.
     */
    private void performRequest(final String contentType, final String url,
        final String username, final String password,
        final Map<String, String> additionalHeaders,
        final Map<String, String> params, final int requestType) {

        // Create a new HttpClient and Post Header
        final DefaultHttpClient httpclient = new DefaultHttpClient();

        // add authentication if necessary
        if ((username != null) && (password != null)) {
            // AuthScope.ANY offers these credentials to any host and realm that sends an
            // authentication challenge during this request.
            httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(username, password));
        }

        // add required headers
        final Map<String, String> sendHeaders = new HashMap<String, String>();
        // The caller's headers are copied into a new map, so the Content-Type added below never
        // changes the caller's map.
        if ((additionalHeaders != null) && (additionalHeaders.size() > 0)) {
            sendHeaders.putAll(additionalHeaders);
        }
        // Because put runs after putAll, this Content-Type replaces a caller entry with exactly
        // the key "Content-Type". HashMap keys are case-sensitive, so a "content-type" entry would
        // stay as a separate key.
        if (requestType == POST_TYPE) {
            sendHeaders.put(HTTPRequestHelper.CONTENT_TYPE, contentType);
        }
        // The interceptor is registered only when there is at least one header to add.
        if (sendHeaders.size() > 0) {
            // The interceptor runs on each request this client executes, so the headers are added
            // when the request goes out, not when it is built here.
            httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(final HttpRequest request,
                    final HttpContext context) throws HttpException,
                    IOException {
                    for (final String key : sendHeaders.keySet()) {
                        // A header already on the request is kept, unlike the interceptors in the
                        // Response paths, which overwrite it with setHeader.
                        if (!request.containsHeader(key)) {
                            request.addHeader(key, sendHeaders.get(key));
                        }
                    }
                }
            });
        }
        // add post params as entity of URI
        if (requestType == POST_TYPE) {
            // POST carries the params in the request body, never in the URL.
            final HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nvps = null;
            // Pairs are built in the caller map's iteration order, and null values are passed
            // through as they are.
            if ((params != null) && (params.size() > 0)) {
                nvps = new ArrayList<NameValuePair>();
                for (final String key : params.keySet()) {
                    nvps.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            // With null or empty params no entity is set, so the POST goes out with no body.
            if (nvps != null) {
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    // An encoding failure is only printed, and the POST is still executed without
                    // a body.
                    e.printStackTrace();
                }
            }
            // execute request
            execute(httpclient, httppost);
        } else if (requestType == GET_TYPE) {
            // GET ignores params completely, so any query must already be part of url.
            final HttpGet httpget = new HttpGet(url);
            // An unknown requestType, including PUT_TYPE, reaches neither branch, so nothing is
            // sent and the handler is never called.
            execute(httpclient, httpget);
        }
    }

    /**
     * Perform the HTTP Request.
     */
    @SuppressLint("NewApi")
    private Bundle performRequestResponseHttpURLConnection(final String contentType, final String url,
            final String username, final String password,
            final Map<String, String> additionalHeaders,
            final Map<String, String> params,
            final int requestType) {

        // Stays null until a response is read or an error is recorded, so a null return means no
        // branch produced anything.
        Bundle bundle = null;
        try {
            // openConnection does not contact the server yet. Request properties and the method
            // must be set before the first call that connects, such as getOutputStream or reading
            // a header.
            mUrlConnection = (HttpURLConnection) new URL(url).openConnection();

            // add required headers
            final Map<String, String> sendHeaders = new HashMap<String, String>();
            if ((additionalHeaders != null) && (additionalHeaders.size() > 0)) {
                sendHeaders.putAll(additionalHeaders);
            }
            // On this path PUT gets the Content-Type header as well as POST.
            if (requestType == POST_TYPE || requestType == PUT_TYPE) {
                sendHeaders.put(HTTPRequestHelper.CONTENT_TYPE, contentType);
            }
            if (sendHeaders.size() > 0) {
              for (final String key : sendHeaders.keySet()) {
                  final String value = sendHeaders.get(key);
                  // setRequestProperty replaces any earlier value for the key, so each header in
                  // the map is sent once.
                  mUrlConnection.setRequestProperty(key, value);
              }
            }
            
            // add authentication header if necessary
            if ((username != null) && (password != null)) {
            	// Builds a preemptive Basic header. For example, user "u" and password "p" give
            	// "Basic dTpw". NO_WRAP keeps Base64 from adding a line break, which would corrupt
            	// the header. getBytes() uses the platform default charset.
            	mUrlConnection.setRequestProperty("Authorization", "Basic " + 
            			Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
            }

            // The inner try/finally ensures every request type disconnects before this method
            // returns, whatever happens while reading.
            try {
                if (requestType == POST_TYPE) {
                    // setDoOutput switches the connection to send a body, and chunked mode with 0
                    // uses the default chunk size, so no Content-Length has to be known in
                    // advance.
                    mUrlConnection.setRequestMethod("POST");
                    mUrlConnection.setDoOutput(true);
                    mUrlConnection.setChunkedStreamingMode(0);

                    // Kept outside the try block so the finally block can flush and close the
                    // stream even after a failure.
                    DataOutputStream ostream = null;
                    try {

                        // Getting the output stream opens the connection, so the headers and
                        // method set above are fixed from here on.
                        ostream = new DataOutputStream(mUrlConnection
                            .getOutputStream());
                        // without params nothing is sent or read
                        if (params != null) {
                            final Iterator<String> it = params.keySet().iterator();
                            final StringBuffer buf = new StringBuffer();
                            // Null values are skipped, and the '&' separator is driven by
                            // paramCount rather than by the loop index, so a skipped entry leaves
                            // no stray separator. For example, {a:"x y", b:null, c:"1"} gives
                            // "a=x+y&c=1" in that iteration order. Names are written without
                            // encoding.
                            for (int i = 0, paramCount=0; it.hasNext(); i++) {
                                final String parameterName = it.next();
                                String parameterValue = params.get(parameterName);
                                if (parameterValue != null) {
                                  parameterValue = URLEncoder.encode(parameterValue, "UTF-8");
                                  
                                  if (paramCount > 0) {
                                    buf.append("&");
                                  }
                                  buf.append(parameterName).append("=").append(parameterValue);
                                  paramCount++;
                                }
                            }
                            
                            final String query = buf.toString();
                            // writeBytes keeps only the low byte of each char. URLEncoder output
                            // is ASCII, so the encoded query is sent unchanged.
                            ostream.writeBytes(query);

                            // determine if stream is gzipped
                            Boolean isGZipped = false;
                            // Treats the reply as gzip when either the Content-Type or the
                            // Content-Encoding header contains "gzip" anywhere, for example "gzip"
                            // or "application/x-gzip". Reading a response header makes the
                            // connection finish the request and wait for the reply.
                            if (mUrlConnection.getContentType() != null && mUrlConnection.getContentType().indexOf("gzip") != -1) {
                           		isGZipped = true;
                            }
                            if (mUrlConnection.getContentEncoding() != null && mUrlConnection.getContentEncoding().indexOf("gzip") != -1) {
                           		isGZipped = true;
                            }

                            // read response stream
                            bundle = new Bundle();
                            // The three keys are filled in order: body first, then the status code
                            // and message.
                            InputStream content = null;
                            try {
                                try {
                                    // getContent may return null, in which case the raw input
                                    // stream is read instead.
                                    content = (InputStream) mUrlConnection
                                        .getContent();

                                    if (content == null) {
                                        content = mUrlConnection.getInputStream();
                                    }

                                	if (isGZipped) {
                                		// GZIPInputStream decompresses as it is read, so RESPONSE
                                		// holds the decoded text rather than gzip bytes.
                                		bundle.putString("RESPONSE", StringUtils.inputStreamToString(new GZIPInputStream(content)));
                                	} else {
                                		bundle.putString("RESPONSE", StringUtils.inputStreamToString(content));
                                	}
                                } catch (final FileNotFoundException f) {
                                    // HttpURLConnection reports statuses such as 404 as
                                    // FileNotFoundException. RESPONSE becomes "" while STATUSCODE
                                    // below still records the real code.
                                    bundle.putString("RESPONSE", "");
                                } catch (final IOException ex) {
                                    // For other read failures the server's error body becomes
                                    // RESPONSE instead.
                                    bundle.putString("RESPONSE", StringUtils
                                        .inputStreamToString(mUrlConnection.getErrorStream()));
                                }

                                // The status is read after the body, once the response has been
                                // fetched, so the Bundle still gets STATUSCODE when the body read
                                // failed above.
                                bundle.putInt("STATUSCODE", mUrlConnection
                                    .getResponseCode());
                                bundle.putString("STATUSRESPONSE", mUrlConnection
                                    .getResponseMessage());
                            } catch (final IOException e) {
                                // A failure while getting the status overwrites RESPONSE with
                                // "Error - " plus the exception message.
                                e.printStackTrace();
                                bundle.putString("RESPONSE", "Error - "
                                    + e.getMessage());
                            }
                        }
                    } catch (final IOException e) {
                        // Reached when opening or writing the output stream fails, before any
                        // Bundle exists, so one is created here to carry the error.
                        e.printStackTrace();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putString("RESPONSE", "Error - "
                            + e.getMessage());
                    } finally {
                        // The output stream is closed only after the response has been read.
                        // Failures here are printed and do not change the Bundle.
                        if (ostream != null) {
                            try {
                                ostream.flush();
                                ostream.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (requestType == GET_TYPE) {
                    @SuppressWarnings("unused")
                    final StringBuffer buf = new StringBuffer();
                    // GET sends no body, so the method is the only setting needed before the first
                    // header read connects.
                    mUrlConnection.setRequestMethod("GET");

                    if (mUrlConnection != null) {
                        // determine if stream is gzipped
                        Boolean isGZipped = false;
                        // Asking for the content type sends the GET and waits for the response
                        // headers. The gzip rule is the same as for POST.
                        if (mUrlConnection.getContentType() != null && mUrlConnection.getContentType().indexOf("gzip") != -1) {
                       		isGZipped = true;
                        }
                        if (mUrlConnection.getContentEncoding() != null && mUrlConnection.getContentEncoding().indexOf("gzip") != -1) {
                       		isGZipped = true;
                        }

                        // read response stream
                        bundle = new Bundle();
                        // GET always produces a Bundle once the request has connected, because the
                        // body, error and status steps below all write into it.
                        InputStream content = null;
                        try {
                            content = (InputStream) mUrlConnection
                                .getContent();

                            if (content == null) {
                                content = mUrlConnection.getInputStream();
                            }

                        	if (isGZipped) {
                        		bundle.putString("RESPONSE", StringUtils.inputStreamToString(new GZIPInputStream(content)));
                        	} else {
                        		bundle.putString("RESPONSE", StringUtils.inputStreamToString(content));
                        	}
                        } catch (final FileNotFoundException f) {
                            // An error status such as 404 leaves RESPONSE empty, and the real code
                            // is still stored under STATUSCODE below.
                            bundle.putString("RESPONSE", "");
                        } catch (final IOException ex) {
                            bundle.putString("RESPONSE", StringUtils
                                .inputStreamToString(mUrlConnection.getErrorStream()));
                        }

                        // Unlike POST and PUT, a failure to read the status here is not caught in
                        // this block and goes to the outer catch.
                        bundle.putInt("STATUSCODE", mUrlConnection
                            .getResponseCode());
                        bundle.putString("STATUSRESPONSE", mUrlConnection
                            .getResponseMessage());
                    }
                } else if (requestType == PUT_TYPE) {
                    // Same streaming setup as POST: a body is sent in chunks of the default size.
                    mUrlConnection.setRequestMethod("PUT");
                    mUrlConnection.setDoOutput(true);
                    mUrlConnection.setChunkedStreamingMode(0);

                    DataOutputStream ostream = null;
                    try {
                        ostream = new DataOutputStream(mUrlConnection
                            .getOutputStream());
                        // without params nothing is sent or read
                        if (params != null) {
                            // The PUT body is only the URL-encoded value of "body", with no
                            // "body=" prefix. For example, "<a/>" is sent as "%3Ca%2F%3E", and all
                            // other keys are ignored.
                            final StringBuffer buf = new StringBuffer();
                            final String parameterName = "body";
                            String parameterValue = params.get(parameterName);
                            parameterValue = URLEncoder.encode(parameterValue, "UTF-8");
                            buf.append(parameterValue);
                            
                            final String query = buf.toString();
                            // The encoded text is ASCII, so writeBytes sends it unchanged.
                            ostream.writeBytes(query);

                            // determine if stream is gzipped
                            Boolean isGZipped = false;
                            // Same gzip check as POST. Reading the header completes the PUT
                            // request and waits for the reply.
                            if (mUrlConnection.getContentType() != null && mUrlConnection.getContentType().indexOf("gzip") != -1) {
                           		isGZipped = true;
                            }
                            if (mUrlConnection.getContentEncoding() != null && mUrlConnection.getContentEncoding().indexOf("gzip") != -1) {
                           		isGZipped = true;
                            }

                            // read response stream
                            bundle = new Bundle();
                            // The response is read into RESPONSE, STATUSCODE and STATUSRESPONSE
                            // exactly as in the POST branch.
                            InputStream content = null;
                            try {
                                try {
                                    content = (InputStream) mUrlConnection
                                        .getContent();

                                    if (content == null) {
                                        content = mUrlConnection.getInputStream();
                                    }

                                	if (isGZipped) {
                                		bundle.putString("RESPONSE", StringUtils.inputStreamToString(new GZIPInputStream(content)));
                                	} else {
                                		bundle.putString("RESPONSE", StringUtils.inputStreamToString(content));
                                	}
                                } catch (final FileNotFoundException f) {
                                    // An error status such as 404 leaves RESPONSE empty, and
                                    // STATUSCODE still records the real code.
                                    bundle.putString("RESPONSE", "");
                                } catch (final IOException ex) {
                                    bundle.putString("RESPONSE", StringUtils
                                        .inputStreamToString(mUrlConnection.getErrorStream()));
                                }

                                bundle.putInt("STATUSCODE", mUrlConnection
                                    .getResponseCode());
                                bundle.putString("STATUSRESPONSE", mUrlConnection
                                    .getResponseMessage());
                            } catch (final IOException e) {
                                // Unlike POST, a status-read failure here is only printed, so the
                                // Bundle may lack STATUSCODE.
                                e.printStackTrace();
                            }
                        }
                    } catch (final IOException e) {
                        // Failures while opening or writing the output stream are only printed, so
                        // the Bundle can stay null.
                        e.printStackTrace();
                    } finally {
                        if (ostream != null) {
                            try {
                                ostream.flush();
                                ostream.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } finally {
            	// Every request type disconnects here, so the Bundle path always finishes reading
            	// before returning and leaves mUrlConnection null.
            	if (mUrlConnection != null) {
                    mUrlConnection.disconnect();
                    mUrlConnection = null;
                }
            }
        } catch (final Exception e) {
            // Catches everything not handled above, such as a malformed URL, a failed
            // openConnection, an unsupported method name or a runtime exception.
            e.printStackTrace();
            // An error entry is written only when the exception has a non-empty message. Otherwise
            // the result may be null or keep whatever keys were already set.
            if (!StringUtils.isNullOrEmpty(e.getMessage())) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("RESPONSE", "Error - "
                    + e.getMessage());
            }
        }
        return bundle;
    }

    /**
     * Perform the HTTP Request.
     */
    private Bundle performRequestResponseHTTPClient(final String contentType, final String url,
        final String username, final String password,
        final Map<String, String> additionalHeaders,
        final Map<String, String> params, final int requestType) {

        // Create a new HttpClient and Post Header
        Bundle bundle = null;
        // A new client is created for every call, so nothing, including connections and
        // credentials, is shared between requests.
        final DefaultHttpClient httpclient = new DefaultHttpClient();
        
        // add authentication if necessary
        if ((username != null) && (password != null)) {
            // AuthScope.ANY lets these credentials answer a challenge from any host or realm
            // during this request.
            httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(username, password));
        }

        // add required headers
        final Map<String, String> sendHeaders = new HashMap<String, String>();
        if ((additionalHeaders != null) && (additionalHeaders.size() > 0)) {
            sendHeaders.putAll(additionalHeaders);
        }
        // Here PUT also gets the Content-Type, as on the HttpURLConnection Bundle path.
        if (requestType == POST_TYPE || requestType == PUT_TYPE) {
            sendHeaders.put(HTTPRequestHelper.CONTENT_TYPE, contentType);
        }
        if (sendHeaders.size() > 0) {
            // The interceptor is added only when there is at least one header, and it runs as each
            // request is sent.
            httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(final HttpRequest request,
                    final HttpContext context) throws HttpException,
                    IOException {
                    for (final String key : sendHeaders.keySet()) {
                        // setHeader replaces any header of the same name already on the request,
                        // so the values from the map are always the ones sent.
                        request.setHeader(key, sendHeaders.get(key));
                    }
                }
            });
        }
        // add post params as entity of URI
        if (requestType == POST_TYPE) {
            // POST encodes params the same way as performRequest: UTF-8 form pairs in the map's
            // iteration order.
            final HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nvps = null;
            if ((params != null) && (params.size() > 0)) {
                nvps = new ArrayList<NameValuePair>();
                for (final String key : params.keySet()) {
                    nvps.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            // With null or empty params there is no entity, and the POST is sent without a body.
            if (nvps != null) {
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    // An encoding failure is only printed, and the POST is still sent without a
                    // body.
                    e.printStackTrace();
                }
            }
            // execute request
            bundle = executeResponse(httpclient, httppost);
        } else if (requestType == GET_TYPE) {
            // GET ignores params, so any query must already be in url.
            final HttpGet httpget = new HttpGet(url);
            bundle = executeResponse(httpclient, httpget);
        } else if (requestType == PUT_TYPE) {
            // PUT sends the "body" value raw as a StringEntity, with no URL encoding, unlike the
            // HttpURLConnection PUT branch. For example, {"body": "<x/>"} sends "<x/>" exactly.
            final HttpPut httpput = new HttpPut(url);
            // Empty or null params leave the PUT without an entity, and keys other than "body" are
            // never read.
            if ((params != null) && (params.size() > 0)) {
                try {
                    httpput.setEntity(new StringEntity(
                        params.get("body")));
                } catch (final UnsupportedEncodingException e) {
                    // An encoding failure is only printed, and the PUT is still sent without a
                    // body.
                    e.printStackTrace();
                }
            }
            // execute request
            bundle = executeResponse(httpclient, httpput);
        }
        // Null only when requestType matches no branch. Otherwise executeResponse always supplies
        // a Bundle, though it may have no keys.
        return bundle;
    }
    
    /**
     * Perform the HTTP Request then return the response stream
     */
    private InputStream performRequestResponseStreamHttpURLConnection(final String contentType, final String url,
            final String username, final String password,
            final Map<String, String> additionalHeaders,
            final Map<String, String> params,
            final int requestType) {

        // The stream that is returned, or null when the request fails or the server answers with
        // an error status.
        InputStream content = null;
        try {
            // The connection is stored in the field rather than a local so that disconnect() can
            // release it after the caller reads the stream.
            mUrlConnection = (HttpURLConnection) new URL(url).openConnection();

            // add required headers
            final Map<String, String> sendHeaders = new HashMap<String, String>();
            if ((additionalHeaders != null) && (additionalHeaders.size() > 0)) {
                sendHeaders.putAll(additionalHeaders);
            }
            // On this path only POST gets the Content-Type header; PUT is sent without one.
            if (requestType == POST_TYPE) {
                sendHeaders.put(HTTPRequestHelper.CONTENT_TYPE, contentType);
            }
            if (sendHeaders.size() > 0) {
              for (final String key : sendHeaders.keySet()) {
                  final String value = sendHeaders.get(key);
                  mUrlConnection.setRequestProperty(key, value);
              }
            }
            
            // add authentication if necessary
            if ((username != null) && (password != null)) {
                // The host is captured before connecting so the authenticator below can compare it
                // with each challenge.
                final String authHost = mUrlConnection.getURL().getHost();
                // Authenticator.setDefault replaces the process-wide default, so this one stays
                // active for later connections too. It answers only challenges from the captured
                // host, compared case-insensitively, and returns null for any other host.
                Authenticator.setDefault(new Authenticator() {
                  @Override
                  protected PasswordAuthentication getPasswordAuthentication() {
                      if (!authHost.equalsIgnoreCase(getRequestingHost())) {
                          return null;
                      }
                      return new PasswordAuthentication(username,
                              password.toCharArray());
                  }

                });
            }

            if (requestType == POST_TYPE) {
                mUrlConnection.setRequestMethod("POST");
                mUrlConnection.setDoOutput(true);
                // Same chunked-body setup as the Bundle path, so the body needs no Content-Length.
                mUrlConnection.setChunkedStreamingMode(0);

                // Kept outside the try block so the finally block can close it after any failure.
                DataOutputStream ostream = null;
                try {
                    ostream = new DataOutputStream(mUrlConnection
                        .getOutputStream());
                    // without params nothing is sent or read
                    if (params != null) {
                        // Same encoding as the Bundle path: null values are skipped, values are
                        // URL-encoded, and pairs are joined by "&".
                        final Iterator<String> it = params.keySet().iterator();
                        final StringBuffer buf = new StringBuffer();
                        for (int i = 0, paramCount=0; it.hasNext(); i++) {
                            final String parameterName = it.next();
                            String parameterValue = params.get(parameterName);
                            if (parameterValue != null) {
                              parameterValue = URLEncoder.encode(parameterValue, "UTF-8");
                              
                              if (paramCount > 0) {
                                buf.append("&");
                              }
                              buf.append(parameterName).append("=").append(parameterValue);
                              paramCount++;
                            }
                        }
                        
                        final String query = buf.toString();
                        // The encoded query is ASCII, so writeBytes sends every character
                        // unchanged.
                        ostream.writeBytes(query);

                        // determine if stream is gzipped
                        Boolean isGZipped = false;
                        // Reading a header sends the request and waits for the reply. Gzip is
                        // assumed when either header contains "gzip".
                        if (mUrlConnection.getContentType() != null && mUrlConnection.getContentType().indexOf("gzip") != -1) {
                       		isGZipped = true;
                        }
                        if (mUrlConnection.getContentEncoding() != null && mUrlConnection.getContentEncoding().indexOf("gzip") != -1) {
                       		isGZipped = true;
                        }

                        // read response stream
                        try {
                            // response
                            InputStream stream = (InputStream) mUrlConnection
                                .getContent();

                            // getContent may yield null, in which case the connection's own input
                            // stream is used.
                            if (stream == null) {
                                stream = mUrlConnection.getInputStream();
                            }

                            // The stream is wrapped but not read. The connection stays open in
                            // mUrlConnection for the caller, who closes the stream and then calls
                            // disconnect(). An error status such as 404 ends in
                            // FileNotFoundException, which leaves content null.
                            if (isGZipped)
                            	content = new GZIPInputStream(stream);
                            else
                            	content = new BufferedInputStream(stream);
                            
                        } catch (final FileNotFoundException f) {
                        }
                    }
                } catch (final IOException e) {
                    // Failures opening or writing the body are printed, and the method returns
                    // null.
                    e.printStackTrace();
                } finally {
                    // Closing the output stream here does not close the response stream already
                    // handed to content.
                    if (ostream != null) {
                        try {
                            ostream.flush();
                            ostream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestType == GET_TYPE) {
                // GET sends no body. The first header read below opens the connection.
                mUrlConnection.setRequestMethod("GET");

                // determine if stream is gzipped
                Boolean isGZipped = false;
                // Reading the content type sends the GET and waits for the response headers before
                // the gzip decision.
                if (mUrlConnection.getContentType() != null && mUrlConnection.getContentType().indexOf("gzip") != -1) {
               		isGZipped = true;
                }
                if (mUrlConnection.getContentEncoding() != null && mUrlConnection.getContentEncoding().indexOf("gzip") != -1) {
               		isGZipped = true;
                }

                // read response stream
                try {
                    // response
                    InputStream stream = (InputStream) mUrlConnection
                        .getContent();

                    // The same fallback as for POST: the raw input stream is used when getContent
                    // yields null.
                    if (stream == null) {
                        stream = mUrlConnection.getInputStream();
                    }

                    // The stream is returned unread, and the connection stays open until
                    // disconnect().
                    if (isGZipped)
                    	content = new GZIPInputStream(stream);
                    else
                    	content = new BufferedInputStream(stream);
                    
                } catch (final FileNotFoundException f) {
                }
            } else if (requestType == PUT_TYPE) {
                // Same streaming setup as POST.
                mUrlConnection.setRequestMethod("PUT");
                mUrlConnection.setDoOutput(true);
                mUrlConnection.setChunkedStreamingMode(0);

                DataOutputStream ostream = null;
                try {
                    ostream = new DataOutputStream(mUrlConnection
                        .getOutputStream());
                    // without params nothing is sent or read
                    if (params != null) {
                        // Unlike the Bundle PUT, the body here is "body=" followed by the
                        // URL-encoded value. For example, "a b" becomes "body=a+b".
                        final StringBuffer buf = new StringBuffer();
                        final String parameterName = "body";
                        String parameterValue = params.get(parameterName);
                        parameterValue = URLEncoder.encode(parameterValue, "UTF-8");
                        buf.append(parameterName).append("=").append(parameterValue);
                        
                        final String query = buf.toString();
                        ostream.writeBytes(query);

                        // determine if stream is gzipped
                        Boolean isGZipped = false;
                        // The same header-based gzip check, done after the body has been written.
                        if (mUrlConnection.getContentType() != null && mUrlConnection.getContentType().indexOf("gzip") != -1) {
                       		isGZipped = true;
                        }
                        if (mUrlConnection.getContentEncoding() != null && mUrlConnection.getContentEncoding().indexOf("gzip") != -1) {
                       		isGZipped = true;
                        }

                        // read response stream
                        try {
                            // response
                            InputStream stream = (InputStream) mUrlConnection
                                .getContent();

                            // The same getContent fallback as for GET and POST.
                            if (stream == null) {
                                stream = mUrlConnection.getInputStream();
                            }

                            // The response stream stays open for the caller to read, close and
                            // then end with disconnect().
                            if (isGZipped)
                            	content = new GZIPInputStream(stream);
                            else
                            	content = new BufferedInputStream(stream);
                            
                        } catch (final FileNotFoundException f) {
                        }
                    }
                } catch (final IOException e) {
                    // Write failures are printed, and content stays null.
                    e.printStackTrace();
                } finally {
                    if (ostream != null) {
                        try {
                            ostream.flush();
                            ostream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Any other exception, such as a malformed URL, is printed. The method then returns
            // whatever content was already set, which is null unless the failure came after it was
            // assigned.
            e.printStackTrace();
        }
        return content;
    }
    
    /**
     * Perform the HTTP Request then return the response stream
     */
    private InputStream performRequestResponseStreamHTTPClient(final String contentType, final String url,
        final String username, final String password,
        final Map<String, String> additionalHeaders,
        final Map<String, String> params, final int requestType) {

        // Create a new HttpClient and Post Header
        InputStream bundle = null;
        // A new client per call, configured like the Bundle HttpClient path.
        final DefaultHttpClient httpclient = new DefaultHttpClient();
        
        // add authentication if necessary
        if ((username != null) && (password != null)) {
            // Credentials are offered to any host or realm that challenges this request.
            httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(username, password));
        }

        // add required headers
        final Map<String, String> sendHeaders = new HashMap<String, String>();
        if ((additionalHeaders != null) && (additionalHeaders.size() > 0)) {
            sendHeaders.putAll(additionalHeaders);
        }
        // POST and PUT both get the Content-Type on this path.
        if (requestType == POST_TYPE || requestType == PUT_TYPE) {
            sendHeaders.put(HTTPRequestHelper.CONTENT_TYPE, contentType);
        }
        if (sendHeaders.size() > 0) {
            // The interceptor is registered only when there are headers, and it runs as each
            // request is sent.
            httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(final HttpRequest request,
                    final HttpContext context) throws HttpException,
                    IOException {
                    for (final String key : sendHeaders.keySet()) {
                        // Overwrites any header of the same name already on the request.
                        request.setHeader(key, sendHeaders.get(key));
                    }
                }
            });
        }
        // add post params as entity of URI
        if (requestType == POST_TYPE) {
            // Same UTF-8 form encoding of params as in the other HttpClient paths.
            final HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nvps = null;
            if ((params != null) && (params.size() > 0)) {
                nvps = new ArrayList<NameValuePair>();
                for (final String key : params.keySet()) {
                    nvps.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            // With no pairs the POST is sent without a body.
            if (nvps != null) {
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    // An encoding failure is only printed, and the request is still executed.
                    e.printStackTrace();
                }
            }
            // execute request
            bundle = executeResponseStream(httpclient, httppost);
        } else if (requestType == GET_TYPE) {
            // GET ignores params.
            final HttpGet httpget = new HttpGet(url);
            bundle = executeResponseStream(httpclient, httpget);
        } else if (requestType == PUT_TYPE) {
            // The raw "body" value is sent as the entity, exactly as in the Bundle PUT path.
            final HttpPut httpput = new HttpPut(url);
            if ((params != null) && (params.size() > 0)) {
                try {
                    httpput.setEntity(new StringEntity(
                        params.get("body")));
                } catch (final UnsupportedEncodingException e) {
                    // An encoding failure is only printed, and the PUT goes out without a body.
                    e.printStackTrace();
                }
            }
            // execute request
            bundle = executeResponseStream(httpclient, httpput);
        }
        // Null when requestType matches no branch, or when executeResponseStream returns null.
        return bundle;
    }

    /**
     * Execute.
     */
    private void execute(final HttpClient httpClient,
            final HttpRequestBase httpRequest) {
        // A substitute response is built in advance: protocol "HTTP_ERROR" 1.1, status 500, reason
        // "ERROR". It is used only if execute throws, and its reason is then replaced by the
        // exception message.
        final BasicHttpResponse httpResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");

        try {
            // The handler does all the result work, such as posting a Message, and its return
            // value is ignored.
            httpClient.execute(httpRequest, responseHandler);
        } catch (final Exception e) {
            LOGE(TAG, "execute", e);
            httpResponse.setReasonPhrase(e.getMessage());

            try {
                // The substitute has no entity, so a handler from getResponseHandlerInstance sends
                // RESPONSE "Error - " plus the message and no STATUSCODE. For example, an
                // exception with the message "timeout" yields "Error - timeout".
                responseHandler.handleResponse(httpResponse);
            } catch (final Exception e1) {
                // A failure inside the handler itself is only printed, and no second attempt is
                // made.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Execute.
     */
    private Bundle executeResponse(final HttpClient httpClient,
        final HttpRequestBase httpRequest) {

        // Created before execution so an empty Bundle, never null, is returned when execute
        // throws.
        final Bundle bundle = new Bundle();
        try {
            // This execute overload returns the response without consuming it, so the entity can
            // still be read below.
            final HttpResponse response = httpClient.execute(httpRequest);
            // The status line is read up front but stored only if the body read succeeds.
            final StatusLine status = response.getStatusLine();
            final HttpEntity responseEntity = response.getEntity();
            
        	// Null until the body is read; it ends up under RESPONSE.
        	String result = null;
        	Boolean isGZipped = false;
        	// Only the first header of each name is checked. Gzip is assumed when either value
        	// contains "gzip" anywhere.
        	Header contentType = response.getFirstHeader("Content-Type");
        	Header contentEncoding = response.getFirstHeader("Content-Encoding");
        	
            if (contentType != null && contentType.getValue().indexOf("gzip") != -1) {
            	isGZipped = true;
            }
            if (contentEncoding != null && contentEncoding.getValue().indexOf("gzip") != -1) {
            	isGZipped = true;
            }
            
            // A null entity means the response carries no body.
            if (responseEntity != null) {
                try {
                	if (isGZipped) {
                		// GZIPInputStream inflates while StringUtils reads, so RESPONSE gets the
                		// decoded text.
                		result = StringUtils.inputStreamToString(new GZIPInputStream(responseEntity.getContent()));
                	} else {
                		result = StringUtils.inputStreamToString(responseEntity.getContent());
                	}
                    // The three keys are stored together only after the whole body has been read.
                    bundle.putString("RESPONSE", result);
                    bundle.putInt("STATUSCODE", status.getStatusCode());
                    bundle.putString("STATUSRESPONSE", status.getReasonPhrase());
                } catch (final IOException e) {
                    // A read failure leaves only RESPONSE set, with an "Error - " prefix, and no
                    // status keys.
                    bundle.putString("RESPONSE", "Error - " + e.getMessage());
                }
            } else {
                // With no entity RESPONSE becomes "Error - " plus the reason phrase, and
                // STATUSCODE is not set even if the status was a success.
                LOGW(TAG,"empty response entity, HTTP error occurred");
                bundle.putString("RESPONSE", "Error - " + response.getStatusLine().getReasonPhrase());
            }

      } catch (final Exception e) {
          // Execution failures are logged, and the Bundle is returned with no keys.
          LOGE(TAG, "executeResponse", e);
          e.printStackTrace();
      }
      return bundle;
    }

    /**
     * Execute.
     */
    private InputStream executeResponseStream(final HttpClient httpClient,
        final HttpRequestBase httpRequest) {

        // Returned as null whenever there is no entity or anything fails.
        InputStream stream = null;
        try {
            // The response is returned unconsumed so its entity stream can be handed back open.
            final HttpResponse response = httpClient.execute(httpRequest);
            final HttpEntity responseEntity = response.getEntity();
            
        	// The gzip rule is the same as in executeResponse: "gzip" anywhere in the first
        	// Content-Type or Content-Encoding header.
        	Boolean isGZipped = false;
        	Header contentType = response.getFirstHeader("Content-Type");
        	Header contentEncoding = response.getFirstHeader("Content-Encoding");
        	
            if (contentType != null && contentType.getValue().indexOf("gzip") != -1) {
            	isGZipped = true;
            }
            if (contentEncoding != null && contentEncoding.getValue().indexOf("gzip") != -1) {
            	isGZipped = true;
            }
            
            // The status code is never checked here, so an error response with a body still
            // returns that body as the stream.
            if (responseEntity != null) {
                try {
                	if (isGZipped) {
                    	// The entity stream is wrapped but not read; the caller reads and closes
                    	// it.
                    	stream = new GZIPInputStream(responseEntity.getContent());
                	} else {
                		stream = responseEntity.getContent();
                	}
                } catch (final IOException e) {
                    // A failure getting the entity content is printed, and null is returned.
                    e.printStackTrace();
                }
            } else {
                // A response without an entity yields null after the warning.
                LOGW(TAG,"empty response entity, HTTP error occurred");
            }

      } catch (final Exception e) {
          // Execution failures are logged and printed, and null is returned.
          LOGE(TAG, "executeResponseStream", e);
          e.printStackTrace();
      }
      return stream;
    }


    /**
     * Generate an ResponseHandler
     */
    public static ResponseHandler<String> getResponseHandlerInstance(
        final Handler handler) {
        // The Handler passed in is captured, and each response becomes exactly one Message sent to
        // it, whether it succeeded or not.
        final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            public String handleResponse(final HttpResponse response) {

                // obtainMessage takes a Message from the global pool already targeted at this
                // Handler.
                final Message message = handler.obtainMessage();
                final Bundle bundle = new Bundle();
                final StatusLine status = response.getStatusLine();
                final HttpEntity entity = response.getEntity();
                String result = null;

                // A null entity is reported as "Error - " plus the reason phrase, with no status
                // keys, as in executeResponse.
                if (entity != null) {
                    try {
                        // Unlike executeResponse, the body is read as is, with no gzip check.
                        result = StringUtils.inputStreamToString(entity.getContent());
                        bundle.putString("RESPONSE", result);
                        bundle.putInt("STATUSCODE", status.getStatusCode());
                        bundle.putString("STATUSRESPONSE", status.getReasonPhrase());
                        message.setData(bundle);
                        // sendMessage queues the Bundle for the Handler's own thread, so the
                        // receiver reads RESPONSE, STATUSCODE and STATUSRESPONSE there.
                        handler.sendMessage(message);
                    } catch (final IOException e) {
                        // A read failure still sends a Message, holding only RESPONSE with an
                        // "Error - " prefix.
                        bundle.putString("RESPONSE", "Error - " + e.getMessage());
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } else {
                    LOGW(TAG,"empty response entity, HTTP error occurred");
                    // The reason phrase becomes the error text. For the substitute response built
                    // by execute, this is the exception message.
                    bundle.putString("RESPONSE", "Error - " + response.getStatusLine().getReasonPhrase());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                // Null when the entity is missing or the read failed; execute ignores this value
                // in any case.
                return result;
            }
        };
        // A new handler is returned on each call, and each one is bound to the Handler passed in.
        return responseHandler;
    }
}
