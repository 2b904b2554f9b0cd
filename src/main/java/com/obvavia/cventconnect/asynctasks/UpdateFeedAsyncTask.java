/*
 * Fetches each given feed and parses it into Story objects, as RSS XML through NewsFeedXMLHandler
 * or as a JSON "data" array for feeds flagged as Facebook JSON. It then replaces each feed's
 * stored stories through the story content provider. All feeds are collected before anything is
 * written, so an exception while collecting (other than an RSS parse error) returns false and
 * leaves the database untouched. The write loop stops early if the task is cancelled.
 */
package com.obvavia.cventconnect.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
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

public class UpdateFeedAsyncTask extends AsyncTask<Feed, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Feed... feeds) {
		Vector<Story> stories = new Vector<Story>();
		Vector<Story> tempStories;
		int i;
		try {
		    for (i = 0; i < feeds.length; i++) {
				Feed f = feeds[i];
				// Feeds with an empty URL are skipped.
				if (f.getURL().length() > 0) {
				    StringBuilder sb = new StringBuilder();
				    sb.append(f.getURL().trim());	
				    HTTPRequestHelper request = new HTTPRequestHelper();
				    Bundle response = request.performGetResponse(sb.toString(), null, null, null);
				    // Non-200 responses are skipped without affecting other feeds.
				    if(response.getInt("STATUSCODE") == 200){
				    	if(!f.isFacebookJSON()){
				    		/** Handle as RSS XML **/
				    		SAXParserFactory spf = SAXParserFactory.newInstance();
				    		spf.setNamespaceAware(true);
						    SAXParser sp = spf.newSAXParser();
						    XMLReader xr = sp.getXMLReader();
						    NewsFeedXMLHandler rssHandler = new NewsFeedXMLHandler(f.getID(),f.getURL());
						    xr.setContentHandler(rssHandler);
						    StringReader sr = new StringReader(response.getString("RESPONSE").trim());
						    InputSource is = new InputSource(sr);
						    try {
							xr.parse(is);
							tempStories = rssHandler.getParsedData();
							if (tempStories != null) 
							    stories.addAll(tempStories);
						    } catch (Exception e) {
								e.printStackTrace();
						    }
				    	}else{
				    		/** Handle as facebook JSON response **/
				    	    JSONObject jObject = (JSONObject) new JSONTokener(response.getString("RESPONSE").trim()).nextValue();				    	    
				    	    // A missing "data" array or a non-object response throws to the outer
				    	    // catch, so every feed's results are discarded.
				    	    JSONArray jArray = jObject.getJSONArray("data");	
				    	    if(jArray.length() > 0){
				    	    	tempStories = new Vector<Story>();
				    	    	for(int j=0;j<jArray.length();j++){				    	    		
				    	    		JSONObject from =((JSONObject)jArray.get(j)).getJSONObject("from");				    	    		
				    	    		// When a FacebookID is set, posts whose from.id differs from
				    	    		// it (ignoring case) are skipped; an empty FacebookID keeps
				    	    		// every post.
				    	    		if(!StringUtils.isNullOrEmpty(f.getFacebookID()) && !from.getString("id").equalsIgnoreCase(f.getFacebookID()))
				    	    			continue;
				    	    		Story story = new Story();
					    	    	// optString gives "" for missing keys, so incomplete posts
					    	    	// still become stories.
					    	    	story.setTitle(((JSONObject)jArray.get(j)).optString("name"));
					    	    	story.setDescription(((JSONObject)jArray.get(j)).optString("message"));
					    	    	story.setPubDate(((JSONObject)jArray.get(j)).optString("created_time"));
					    	    	story.setLink(((JSONObject)jArray.get(j)).optString("link"));
					    	    	story.setEnclosure(((JSONObject)jArray.get(j)).optString("picture"));
					    	    	story.setFeedID(f.getID());
					    	    	tempStories.add(story);
				    	    	}
				    	    	stories.addAll(tempStories);
				    	    }
				    	}
				    }
				}
		    }
		    
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
	
		Context context = EventApplication.getContext();
		Resources res = context.getResources();
		long lastFeedID = -1L;
		// loop through all stories and insert into DB, clearing each feed's
		// old stories before its first new one
		for (i = 0; i < stories.size() && !isCancelled(); i++) {
		    Story story = stories.elementAt(i);
		    // Each feed's stories were appended together, so its old rows are deleted once, just
		    // before its first new story; feeds that yield no stories keep their existing rows.
		    if (story.getFeedID() != lastFeedID) {
				lastFeedID = story.getFeedID();
				context.getContentResolver().delete(
					Uri.parse(String.format(res.getString(R.string.story_uri), context.getPackageName(), 0)),
					"FeedID" + " = " + lastFeedID, null);
			}
		    ContentValues values = new ContentValues();
		    values.put("FeedID", story.getFeedID());
		    // Tags are stripped non-greedily, so "<b>Hi</b> there" is stored as "Hi there".
		    values.put("Title", story.getTitle().replaceAll("\\<.*?>", ""));
		    // Description, PubDate, Image and Source are stored as blank or 0, whatever was
		    // parsed.
		    values.put("Description", "");
		    values.put("Link", story.getLink());
		    values.put("PubDate", 0);
		    values.put("Image", "");
		    values.put("Source", "");
		    try {
	    	context.getContentResolver().insert(
	    		Uri.parse(String.format(res.getString(R.string.story_uri), context.getPackageName(), 0)), values);
    	} catch (SQLException e) {
    		// A failed insert is logged and the loop goes on with the next story.
    		Log.e("SQL Error", "Failed to insert story, possible duplicate?");
    	}
	    }
    // True is returned even when cancellation stopped the inserts part way.
    return true;
    }

}
