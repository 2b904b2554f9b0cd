/*
 * Runs one HTTP GET, POST or PUT described by a RequestModel on an AsyncTask background thread and
 * returns the response body as a string. doInBackground picks the verb, and the matching helper
 * opens the connection, sends any body, reads the response and records the HTTP status in
 * mResultCode. The UI-thread callbacks then hand the caller's request code, that status and the
 * body to the HttpRequestInterface. Only the first request passed to execute is used.
 */
package com.obvavia.cventconnect._custom;

import android.os.AsyncTask;

import com.obvavia.cventconnect.models.RequestModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncRestfulRequest extends AsyncTask<RequestModel, Integer, String>  {

	/**
	 * Optional receiver; both result hooks skip the call when it is null.
	 */
	private HttpRequestInterface mCallback = null; 

	/**
	 * Caller-chosen tag echoed back unchanged, so one listener can tell several requests apart.
	 */
	private Integer mRequestCode = null;
	/**
	 * HTTP status of the last response, written on the background thread; stays null if no status
	 * could be read.
	 */
	private Integer mResultCode = null;
	
	
	public AsyncRestfulRequest (HttpRequestInterface callback, Integer requestCode) {
		mCallback = callback;
		mRequestCode = requestCode;
	}
	
	@Override
	protected String doInBackground(RequestModel... requests) {
		String result = null;
		RequestModel request = requests[0];
		
		switch(request.getMethodType()) {
			case GET:
				result = doGetRequest(request);
				break;
			case POST:
				result = doPostRequest(request);
				break;
			case PUT:
				result = doPutRequest(request);
				break;
		}

		return result;
	}
	
	private String doGetRequest(RequestModel request) {
		String result = null;
		
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(request.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", request.getContentType());
			urlConnection.setRequestProperty("Accept", request.getAccept());
			
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			
		    // Convert the InputStream into a string
		    BufferedReader r = new BufferedReader(new InputStreamReader(in));
		    StringBuilder total = new StringBuilder();
		    String line;
		    // readLine drops line terminators, so a multi-line body comes back joined with no
		    // separators.
		    while ((line = r.readLine()) != null) {
		        total.append(line);
		    }
		    
		    result = total.toString();

		    mResultCode = urlConnection.getResponseCode();
		} 
		catch (IOException e) {
			// For a status such as 404, getInputStream throws, but the status is still read here
			// so the callback receives it alongside a null body.
			try {
				mResultCode = urlConnection.getResponseCode();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			

			e.printStackTrace();
		} 
		finally {
			urlConnection.disconnect();
		}
		
		return result;
	}
	
	private String doPostRequest(RequestModel request) {
		String result = null;
		
		HttpURLConnection urlConnection = null;
		byte[] postData = request.getPostData().getBytes();
		try {
			URL url = new URL(request.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			// Content-Length is the byte count of the encoded body, taken from the same array that
			// is written.
			urlConnection.setRequestProperty("Content-Length", Integer.toString(postData.length));
			urlConnection.setRequestProperty("Content-Type", request.getContentType());
			urlConnection.setRequestProperty("Accept", request.getAccept());
			urlConnection.setUseCaches(false);

			OutputStream out = urlConnection.getOutputStream();
			out.write(postData);
			out.close();

			InputStream in = null;
			
			// For error statuses getInputStream throws, so the error body is read instead and
			// returned as the result, unlike GET, which returns null.
			try{
			    in = new BufferedInputStream(urlConnection.getInputStream());
			}catch(IOException e){
				in = new BufferedInputStream(urlConnection.getErrorStream());
				urlConnection.getResponseCode();
			}
					
		    // Convert the InputStream into a string
		    BufferedReader r = new BufferedReader(new InputStreamReader(in));
		    StringBuilder total = new StringBuilder();
		    String line;
		    while ((line = r.readLine()) != null) {
		        total.append(line);
		    }
		    
		    result = total.toString();

		    mResultCode = urlConnection.getResponseCode();
		} 
		catch (IOException e) {
			
			e.printStackTrace();
		} 
		finally {
			urlConnection.disconnect();
		}
		
		return result;
	}
	
	private String doPutRequest(RequestModel request) {
		String result = null;
		
		HttpURLConnection urlConnection = null;
		// PUT mirrors POST except for the verb, including reading the error body on failure
		// statuses.
		byte[] postData = request.getPostData().getBytes();
		try {
			URL url = new URL(request.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("PUT");
			urlConnection.setRequestProperty("Content-Length", Integer.toString(postData.length));
			urlConnection.setRequestProperty("Content-Type", request.getContentType());
			urlConnection.setRequestProperty("Accept", request.getAccept());
			urlConnection.setUseCaches(false);

			OutputStream out = urlConnection.getOutputStream();
			out.write(postData);
			out.close();

			InputStream in = null;
			
			try{
			    in = new BufferedInputStream(urlConnection.getInputStream());
			}catch(IOException e){
				in = new BufferedInputStream(urlConnection.getErrorStream());
				urlConnection.getResponseCode();
			}
					
		    // Convert the InputStream into a string
		    BufferedReader r = new BufferedReader(new InputStreamReader(in));
		    StringBuilder total = new StringBuilder();
		    String line;
		    while ((line = r.readLine()) != null) {
		        total.append(line);
		    }
		    
		    result = total.toString();

		    mResultCode = urlConnection.getResponseCode();
		} 
		catch (IOException e) {

			e.printStackTrace();
		} 
		finally {
			urlConnection.disconnect();
		}
		
		return result;
	}
	
	@Override
	protected void onCancelled(String result) {
		if(mCallback!=null)
			mCallback.httpCanceledRequest(mRequestCode, mResultCode,result);
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread, so the listener may update views directly.
		if(mCallback!=null)
			mCallback.httpResultFromRequest(mRequestCode, mResultCode,result);
		super.onPostExecute(result);
	}

	/**
	 * Both methods receive the caller's request code, the HTTP status or null, and the body or
	 * null.
	 */
	public interface HttpRequestInterface {
		public void httpResultFromRequest(Integer requestCode, Integer resultCode, String result);
		public void httpCanceledRequest(Integer requestCode, Integer resultCode, String result);
	}
}
