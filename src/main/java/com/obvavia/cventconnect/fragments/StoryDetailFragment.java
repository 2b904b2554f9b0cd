/*
 * Displays one story from a JSON string by stacking title, optional image, publisher/date
 * subheader and description controls into detail_layout. newInstance stores the JSON in the
 * arguments, and onSaveInstanceState writes it again. setJsonNode parses the string into a tree,
 * reads ShowImage and the first LinkList entry, rebuilds the options menu, and then builds the
 * controls. getWebsiteUrl and getTitle return values read during that build, and
 * setEasyReaderModeOn forwards mode changes to whichever controls exist.
 */
package com.obvavia.cventconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.StoryDetailActivity;
import com.obvavia.cventconnect.controllers.DetailContentHolderControl;
import com.obvavia.cventconnect.controllers.SubheaderControl;
import com.obvavia.cventconnect.util.DateTimeUtils;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.cventconnect.views.DetailImageView;
import com.obvavia.cventconnect.views.DetailTextControlView;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class StoryDetailFragment extends BaseFragment {

    /**
     * Each content view is wrapped in a holder control. These fields stay null until the matching
     * content is built, which is why setEasyReaderModeOn checks them.
     */
    protected DetailContentHolderControl mTitleHolderControl, mImageHolderControl, mDescriptionHolderControl, mSubheaderHolderControl;
    protected DetailTextControlView mTitleControl, mDescriptionControl;
    protected SubheaderControl mSubheaderControl;
    private JsonParser mJsonParser;
    private MappingJsonFactory mJsonFactory;
    private JsonNode mNode;
    private boolean mShowImage;
    private String mWebsiteUrl;
    private String mTitle;
    private String mSettingsPrefix;

    public StoryDetailFragment() {
	super();
	setLayoutID(R.layout.story_detail_fragment);
    }

    public static StoryDetailFragment newInstance(String jsonString) {
	final StoryDetailFragment f = new StoryDetailFragment();

	final Bundle args = new Bundle();
	args.putString("com.seedlabs.json_string", jsonString);
	args.putInt("com.seedlabs.layout_id", R.layout.story_detail_fragment);
	f.setArguments(args);
	return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	outState.putString("com.seedlabs.json_string", this.getJsonString());
	super.onSaveInstanceState(outState);
    }

    public String getJsonString() {
	// Returns an empty string when there are no arguments; otherwise it returns whatever is stored
	// under the key.
	return getArguments() != null ? getArguments().getString("com.seedlabs.json_string") : "";
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View root = inflater.inflate(getLayoutID(), container, false);
	setRootView(root);

	return root;
    }

    /**
     * nextToken moves the parser onto the first token so readValueAsTree can read the whole value.
     * On a parse or I/O error mNode becomes null: mShowImage and mWebsiteUrl keep their earlier
     * values, and initControl adds nothing.
     */
    public void setJsonNode(String nodeString) {
	mJsonFactory = new MappingJsonFactory();
	try {
	    mJsonParser = mJsonFactory.createJsonParser(nodeString);
	    mJsonParser.nextToken();
	    mNode = mJsonParser.readValueAsTree();
	    mJsonParser.close();
	} catch (JsonParseException e) {
	    mNode = null;
	    e.printStackTrace();
	} catch (IOException e) {
	    mNode = null;
	    e.printStackTrace();
	}

	if (mNode != null) {
	    mShowImage = mNode.get("ShowImage").getValueAsBoolean();
	    // The website URL is the first LinkList element as text, or an empty string when LinkList
	    // or its first element is missing.
	    mWebsiteUrl = mNode.get("LinkList") != null && mNode.get("LinkList").get(0) != null ? mNode.get("LinkList").get(0).getValueAsText() : "";
	}

	// Rebuilds the activity's options menu after mWebsiteUrl has been updated.
	this.getSherlockActivity().invalidateOptionsMenu();

	initControl(mNode);
    }

    private void initControl(JsonNode data) {

	if (data != null) {
	    // The minimized height used for the description holder is read from a custom setting and
	    // defaults to 175.
	    int minimizedHeight = getSettings().getInt("Custom" + mSettingsPrefix + "minimizedHeight", 175);

	    String temp = "";

	    boolean easyReaderModeIsOn = ((StoryDetailActivity) getActivity()).isEasyReaderModeOn();

	    temp = data.get("Title").getValueAsText();
	    // The title control is added only for a non-empty title; otherwise mTitle keeps its
	    // previous value.
	    if (!StringUtils.isNullOrEmpty(temp)) {
		mTitle = temp;

		mTitleControl = new DetailTextControlView(getActivity(), DetailTextControlView.DetailTextControlType.Title, temp, getSettings(), mSettingsPrefix, easyReaderModeIsOn);
		mTitleHolderControl = new DetailContentHolderControl(getActivity(), mTitleControl, null, false, null, getSettings(), null);
		((LinearLayout) getView().findViewById(R.id.detail_layout)).addView(mTitleHolderControl);
	    }

	    // If we should show the image, try to add it to the view.
	    if (mShowImage) {
		// Only the first ImageList entry is shown, and only when ShowImage was true.
		temp = data.get("ImageList") != null && data.get("ImageList").get(0) != null ? data.get("ImageList").get(0).getValueAsText() : "";
		if (!StringUtils.isNullOrEmpty(temp)) {
		    DetailImageView image = new DetailImageView(getActivity(), getSettings(), getFragmentManager(), getSkin(), temp);
		    mImageHolderControl = new DetailContentHolderControl(getActivity(), image, null, false, null, getSettings(), null);
		    ((LinearLayout) getView().findViewById(R.id.detail_layout)).addView(mImageHolderControl);
		}
	    }

	    // Create the subheader and add it to the view.
	    String publisherName = mNode.get("ProfileUserName").getValueAsText();
	    // CreationDate is taken as seconds and multiplied by 1000 to get the milliseconds Date
	    // expects; for example, 60 becomes 60000 ms.
	    String publishDate = DateTimeUtils.getDisplayDate(new Date(mNode.get("CreationDate").getValueAsLong() * 1000));

	    // Added when either part is non-empty; both entries are always passed, so one of them may
	    // be empty.
	    if (!StringUtils.isNullOrEmpty(publisherName) || !StringUtils.isNullOrEmpty(publishDate)) {
		String[] listItems = new String[2];
		listItems[0] = publisherName;
		listItems[1] = publishDate;
		mSubheaderControl = new SubheaderControl(getActivity(), listItems, Double.valueOf(0), Integer.valueOf(0), getSettings(), mSettingsPrefix, easyReaderModeIsOn);
		mSubheaderHolderControl = new DetailContentHolderControl(getActivity(), mSubheaderControl, null, true, null, getSettings(), null);
		((LinearLayout) getView().findViewById(R.id.detail_layout)).addView(mSubheaderHolderControl);
	    }

	    // Create the description control and add it to the view.
	    String desc = data.get("Content").getValueAsText();
	    if (!StringUtils.isNullOrEmpty(desc)) {
		desc = desc.trim();
		// Triple newlines are replaced first so that they become exactly two breaks. For example,
		// "a\n\n\nb\nc" becomes "a<br /><br />b<br />c". Replacing single newlines first would
		// turn the triple into three breaks.
		desc = desc.replace("\n\n\n", "<br /><br />");
		desc = desc.replace("\n", "<br />");
		mDescriptionControl = new DetailTextControlView(getActivity(), DetailTextControlView.DetailTextControlType.Description, desc, getSettings(), mSettingsPrefix, easyReaderModeIsOn);
		// The holder receives the minimized height but is then forced open, so the full
		// description shows.
		mDescriptionHolderControl = new DetailContentHolderControl(getActivity(), mDescriptionControl, minimizedHeight, true, null, getSettings(), null);
		mDescriptionHolderControl.forceExpansion();

		((LinearLayout) getView().findViewById(R.id.detail_layout)).addView(mDescriptionHolderControl);
	    }
	}
    }

    public String getWebsiteUrl() {
	return mWebsiteUrl;
    }

    public String getTitle() {
	return mTitle;
    }

    /**
     * Forwards the mode to each holder and its inner control; the null checks skip controls that
     * were never built.
     */
    public void setEasyReaderModeOn(boolean easyReaderModeIsOn) {
	if (mTitleHolderControl != null) {
	    mTitleHolderControl.setEasyReaderModeOn(easyReaderModeIsOn);
	}
	if (mTitleControl != null) {
	    mTitleControl.setEasyReaderModeOn(easyReaderModeIsOn);
	}
	if (mSubheaderHolderControl != null) {
	    mSubheaderHolderControl.setEasyReaderModeOn(easyReaderModeIsOn);
	}
	if (mSubheaderControl != null) {
	    mSubheaderControl.setEasyReaderModeOn(easyReaderModeIsOn);
	}
	if (mDescriptionHolderControl != null) {
	    mDescriptionHolderControl.setEasyReaderModeOn(easyReaderModeIsOn);
	}
	if (mDescriptionControl != null) {
	    mDescriptionControl.setEasyReaderModeOn(easyReaderModeIsOn);
	}
    }

    public interface OnDataDetailFragmentListener {
	public void detailFragmentDataLoaded();
    }

}
