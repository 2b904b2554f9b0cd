/*
 * Reads a JSON array from a file on a background thread and turns it into a JavaScript assignment
 * string, photos = [{ url: "...", caption: "..." }, ...];, for the delegate. doInBackground parses
 * the file into mNode, then takes each element's first ImageList entry as the url and its Content
 * as the caption, escaping both. onPostExecute hands the string, tagged with the id from the
 * second parameter, to the delegate.
 */
package com.obvavia.cventconnect.asynctasks;

import android.os.AsyncTask;

import com.obvavia.cventconnect.activities.interfaces.FeedinatorInterface;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * Async task that builds a photo list from a Feedinator JSON file
 */
public class GetFeedinatorPhotosAsyncTask extends AsyncTask<Object, Integer, FeedinatorInterface.FeedinatorInterfaceObject> {
	FeedinatorInterface mDelegate = null;
	private JsonParser mJsonParser;
	private JsonNode mNode;
	private MappingJsonFactory mJsonFactory;
	
	public GetFeedinatorPhotosAsyncTask(FeedinatorInterface delegate) {
		mDelegate = delegate;
		mJsonFactory = new MappingJsonFactory();	
	}
	
	/**
	 * nextToken moves the parser onto the first token before readValueAsTree. Failures are only
	 * printed and leave mNode unset, so doInBackground then emits an empty array.
	 */
	private void parseJsonFile(File file) {
		try {
			mJsonParser = mJsonFactory.createJsonParser(file);			
			mJsonParser.nextToken();
			mNode  = mJsonParser.readValueAsTree();
			mJsonParser.close();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	
	private JsonNode getJsonObject(int index) {
		JsonNode node = null;
		try {
			node = mNode.get(index);			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return node;
	}

	@Override
	protected FeedinatorInterface.FeedinatorInterfaceObject doInBackground(Object... params) {
		// params must be a File followed by a Long; other types throw ClassCastException.
		File file = (File)params[0];
		parseJsonFile(file);
		
		StringBuilder sb = new StringBuilder();
		sb.append("photos = [");
		if (mNode != null) {
			for (int i = 0; i < mNode.size(); i++) {
                final JsonNode jsonObject = getJsonObject(i);
                try {
                    // An element without ImageList, or with an empty one, yields null here, and
                    // the caught exception skips that photo.
                    String imageURL = jsonObject.get("ImageList").get(0).getValueAsText();
                    sb.append("{ url: \"");
                    sb.append(escapeJsString(imageURL));
                    sb.append("\", caption: \"");
                    // path is used instead of get, so a missing Content gives no null node to
                    // dereference.
                    String title = jsonObject.path("Content").getValueAsText();
                    if (!StringUtils.isNullOrEmpty(title)) {
                        sb.append(escapeJsString(title.replace("\n", " ")));
                    }
                    sb.append("\" },");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
			}
		}
		// "photos = [" is 10 characters, so anything longer means at least one entry was appended;
		// its trailing comma is dropped, e.g. "photos = [{...}," becomes "photos = [{...}".
		if (sb.length() > 10) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("];");
		FeedinatorInterface.FeedinatorInterfaceObject interfaceObject = new FeedinatorInterface.FeedinatorInterfaceObject();
		interfaceObject.resultString = sb.toString();
		interfaceObject.id = (Long)params[1];
		return interfaceObject;
	}	
	
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '\'': out.append("\\'"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '<': out.append("\\u003c"); break;
				case '>': out.append("\\u003e"); break;
				case '\u2028': out.append("\\u2028"); break;
				case '\u2029': out.append("\\u2029"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {	
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(FeedinatorInterface.FeedinatorInterfaceObject result) {
		if (mDelegate != null) {
			mDelegate.feedinatorResults(result);
		}
		super.onPostExecute(result);
	}

}
