/*
 * Downloads every Feed given and gathers Story objects from all of them into one list. RSS/XML
 * feeds go through NewsFeedXMLHandler, and feeds marked as Facebook JSON are read from their
 * "data" array. getPhotos then turns the list into a JavaScript "photos = [...];" assignment, with
 * each story's enclosure as the url and its title as the caption. An exception outside the
 * per-feed XML parse stops the whole batch and returns null.
 */
package com.obvavia.cventconnect.asynctasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.cventconnect.models.Feed;
import com.obvavia.cventconnect.models.Story;
import com.obvavia.cventconnect.network.HTTPRequestHelper;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.xml.NewsFeedXMLHandler;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetPhotoFeedAsyncTask extends AsyncTask<Feed, Void, String> {

	/**
	 * Passed on to each feed's handler; doNotCleanHTML only has an effect if it is called before
	 * execute.
	 */
	private boolean mCleanHTML = true;

	/*
	 * Allow disabling content cleanup so that it is not subject to the cleaning
	 * done on RSS Feeds
	 */
	public void doNotCleanHTML() {
		mCleanHTML = false;
	}

	@Override
	protected String doInBackground(Feed... params) {
		Vector<Story> stories = new Vector<Story>();
		try {
			for (int i = 0; i < params.length; i++) {
				Feed feed = params[i];
				// Feeds with an empty URL are skipped.
				if (feed.getURL().length() > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append(feed.getURL().trim());
					HTTPRequestHelper httpRequestHelper = new HTTPRequestHelper();
					Bundle bundle = httpRequestHelper.performGetResponse(sb.toString(), null, null, null);
					int statusCode = bundle.getInt("STATUSCODE");
					// A feed that returns a status other than 200 is skipped, and the remaining
					// feeds still load.
					if (statusCode == 200) {
						if (!feed.isFacebookJSON()) {
							// create a new instance of the SAX parser
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
							SAXParser saxP = saxPF.newSAXParser();
							XMLReader xmlR = saxP.getXMLReader();
							// keep external entities out of the feed parse
							try {
								// Turns off resolution of external entities; if the reader rejects
								// a feature, the error is logged and parsing continues.
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// create the new instance of our XMLHandler
							NewsFeedXMLHandler rssHandler = new NewsFeedXMLHandler(feed.getID(), feed.getURL());
							if (!mCleanHTML)
								rssHandler.doNotCleanHTML();
							// assign our XMLHandler to the XML Reader
							xmlR.setContentHandler(rssHandler);
							// reader for the XML string
							StringReader reader = new StringReader(bundle.getString("RESPONSE").trim());
							// return an InputSource instance created from the StringReader instance
							InputSource inputSource = new InputSource(reader);
							// parse the new InputSource as XML
							try {
								// Parse errors are caught per feed, so one broken XML feed does
								// not stop the others.
								xmlR.parse(inputSource);
								Vector<Story> parsedData = rssHandler.getParsedData();
								if (parsedData != null) {
									stories.addAll(parsedData);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							// If the response is not a JSON object with a "data" array, the outer
							// catch returns null for every feed.
							JSONObject jsonResponse = (JSONObject) new JSONTokener(bundle.getString("RESPONSE").trim()).nextValue();
							JSONArray dataArray = jsonResponse.getJSONArray("data");
							if (dataArray.length() > 0) {
								Vector<Story> parsedData = new Vector<Story>();
								for (int j = 0; j < dataArray.length(); j++) {
									JSONObject fromArray = ((JSONObject) dataArray.get(j)).getJSONObject("from");
									// A feed with no Facebook ID keeps every post; otherwise only
									// posts whose from.id matches it, ignoring case, are kept.
									if (StringUtils.isNullOrEmpty(feed.getFacebookID()) || (fromArray.getString("id").equalsIgnoreCase(feed.getFacebookID()))) {
										Story item = new Story();
										// optString returns an empty string for a missing key, so
										// absent fields do not throw.
										item.setTitle(((JSONObject) dataArray.get(j)).optString("name"));
										item.setDescription(((JSONObject) dataArray.get(j)).optString("message"));
										item.setPubDate(((JSONObject) dataArray.get(j)).optString("created_time"));
										item.setLink(((JSONObject) dataArray.get(j)).optString("link"));
										item.setEnclosure(((JSONObject) dataArray.get(j)).optString("picture"));
										item.setFeedID(feed.getID());
										parsedData.add(item);
									}
								}
								stories.addAll(parsedData);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return getPhotos(stories);
	}

	/**
	 * Uses the same 10-character check as the other photo builder to drop the trailing comma; an
	 * empty list gives "photos = [];".
	 */
	protected String getPhotos(Vector<Story> stories) {
		StringBuilder sb = new StringBuilder();
		sb.append("photos = [");
		for (int i = 0; i < stories.size(); i++) {
			Story story = stories.get(i);
			sb.append("{ url: \"");
			sb.append(escapeJsString(story.getEnclosure()));
			sb.append("\", caption: \"");
			String title = story.getTitle();
			if (!StringUtils.isNullOrEmpty(title)) {
				sb.append(escapeJsString(title.replace("\n", " ")));
			}
			sb.append("\" },");
		}
		if (sb.length() > 10) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("];");
		return sb.toString();
	}

	/**
	 * Same escaping as in GetFeedinatorPhotosAsyncTask: quotes, backslashes, line breaks, angle
	 * brackets and U+2028/U+2029.
	 */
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
}
