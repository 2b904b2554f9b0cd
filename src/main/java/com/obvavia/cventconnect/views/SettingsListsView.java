/*
 * A vertical list of settings cells. initializeCells builds one ListCellLinkView per cursor row,
 * puts thin dividers between them and makes this view the click listener of each cell. onClick
 * picks its action from the component type fixed at construction: launching contact capture,
 * opening the cell's URL, starting a social login URI, or showing the push topics dialog. Actions
 * that need the network first go through checkForConnection, which shows a message dialog when
 * offline. The skin path is kept as a format string whose %1$s slot takes a file name.
 */
package com.obvavia.cventconnect.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.contactcapture.ContactCaptureFragment;
import com.obvavia.cventconnect.controllers.PushMessagesDialog;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIBuilder;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.fragments.SettingsFragment;
import com.obvavia.cventconnect.sociallogin.SocialLoginApiType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.File;

/**
 * Reusable settings component. One cell is created per cursor row; at click
 * time the action is chosen from the component type and the cell contents.
 */
public class SettingsListsView extends LinearLayout implements android.view.View.OnClickListener {

	public static final int ROOT_HEIGHT = LayoutParams.WRAP_CONTENT;
	public static final int ROOT_WIDTH = LayoutParams.MATCH_PARENT;
	public static final int ROOT_ORIENTATION = LinearLayout.VERTICAL;
	public static final LinearLayout.LayoutParams ROOT_PARAMS = new LinearLayout.LayoutParams(ROOT_WIDTH,
			ROOT_HEIGHT);
	/**
	 * Divider color used when the settings have no value under SETTING_CELL_DIVIDER_COLOR.
	 */
	public static final String DEFAULT_CELL_DIVIDER_COLOR = "#FF474747";
	public static final int DIVIDER_HEIGHT = 1;
	/**
	 * Settings key whose color value is reused for the dividers between cells.
	 */
	public static final String SETTING_CELL_DIVIDER_COLOR = "DetailTextColor";
	
	private SettingsFragment.SettingsComponentType mComponentType;
	private SeedPreferences mSettings;
	private String mSkin;
	private String mSkinPath;
	
	public SettingsListsView(Context context, SeedPreferences settings, String skin, SettingsFragment.SettingsComponentType settingType){
		super(context);
		init(settings, skin, settingType);
	}

	private void init(SeedPreferences settings, String skin, SettingsFragment.SettingsComponentType componentType) {
		setLayoutParams(ROOT_PARAMS);
		setOrientation(ROOT_ORIENTATION);
		
		Context ctx = EventApplication.getContext();
		Resources res = ctx.getResources();
		mSkin = skin;
		mSettings = settings;
		mComponentType = componentType;

		// Needs getContext, which is already available because the superclass constructor ran
		// first.
		setSkinPath(skin);

	}

	/**
	 * Only clicks from ListCellLinkView cells are handled; any other view has its cast failure
	 * logged, and the click is ignored.
	 */
	public void onClick(View v) {
		ListCellLinkView cell = null;
		try {
			cell = (ListCellLinkView) v;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}
		switch (mComponentType) {
		case ContactCapture:
			PropertyBag extras = new PropertyBag();
			// Both extras go to the contact capture launch with the value 2.
			extras.putIntByKey("RequestCode", 2);
			extras.putIntByKey("marketo_type", 2);
			URIRouter.launchClassByActionNumber((Activity)this.getContext(), this.getContext(), mSettings, null, null, DispatchActions.ContactCapture, extras);
			break;
		case PrivatePolicyTandC:
			if (checkForConnection()) {
				// A null or empty URL leaves the click with no effect.
				if (!StringUtils.isNullOrEmpty(cell.getDataUrl())) {
					extras = new PropertyBag();
					extras.putStringByKey("url", cell.getDataUrl());
					URIRouter.launchClassByActionNumber((Activity)this.getContext(), this.getContext(), mSettings, null, null, DispatchActions.OpenURL, extras);
				}
			}
			break;
		case SocialLogin:
			if (checkForConnection()) {
				// The cell's data URL holds a social login type name and is matched against the
				// enum's toString; a value matching neither type does nothing.
				if (cell.getDataUrl().equals(SocialLoginApiType.DoStuff.toString())) {
					String uri = URIBuilder.buildSocialLoginUri(this.getContext().getPackageName(), SocialLoginApiType.DoStuff);
					URIRouter.launchClassByUri((Activity)this.getContext(), this.getContext(), mSettings, null, "", uri);
				}else if (cell.getDataUrl().equals(SocialLoginApiType.Foursquare.toString())) {
					String uri = URIBuilder.buildSocialLoginUri(this.getContext().getPackageName(), SocialLoginApiType.Foursquare);
					URIRouter.launchClassByUri((Activity)this.getContext(), this.getContext(), mSettings, null, "", uri);
				}
			}

			break;
		// This case has no break and falls into default, which only breaks.
		case PushTopics:
			PushMessagesDialog pushTopics = new PushMessagesDialog(getContext(), DataType.Event, mSettings, mSkin);
			// The dialog is shown only when there are push topics to list.
			if (pushTopics.pushTopicsExist()) {
				pushTopics.show();
			}
		default:
			break;
		}

	}

	/**
	 * Cells are added in cursor order, starting from the first row, and the cursor is left past
	 * its last row.
	 */
	public void initializeCells(Cursor cellCursor) {
		cellCursor.moveToFirst();
		int dividerHeight = SeedUtils.getScaledPixels(DIVIDER_HEIGHT, getContext());
		int dividerColor = ColorUtils.parseColorSetting(mSettings.getString(SETTING_CELL_DIVIDER_COLOR, DEFAULT_CELL_DIVIDER_COLOR));
		// One LayoutParams instance is shared by every divider.
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
		// A template cell is built once, and each row's cell is created from it with the copy
		// constructor and then filled from the current row.
		ListCellLinkView cell = new ListCellLinkView(getContext(), mSettings, mSkinPath);
		do{
			ListCellLinkView actualCell = new ListCellLinkView(cell);
			actualCell.populateInfo(cellCursor); 
			actualCell.setOnClickListener(this);
			addView(actualCell);
			// Dividers go only between cells. With 3 rows, dividers follow positions 0 and 1 but
			// not position 2.
			if (cellCursor.getPosition() < cellCursor.getCount() - 1) {
				View dividerView = new View(getContext());
				dividerView.setLayoutParams(dividerParams);
				dividerView.setBackgroundColor(dividerColor);
				addView(dividerView);
			}
			
		}while (cellCursor.moveToNext()); 
		invalidate();
	}

	/**
	 * Returns true when connected. Otherwise it shows a "No Connection" dialog and returns false,
	 * and callers then skip their action.
	 */
	public boolean checkForConnection() {
		boolean isConnected = true;

		if (!SeedUtils.isConnected(getContext())) {
			isConnected = false;
			Dialog simpleDialog = new ContactCaptureFragment.SimpleMessageDialog(getContext(), null, mSettings, mSkin, "No Connection", "Sorry, you don't have any connection.  Please try again later."); 
			simpleDialog.show();
					
		}

		return isConnected;
	}

	/**
	 * A skin containing a path separator is taken as a ready-made format path. Otherwise the path
	 * is built under the skins cache directory: skin "blue" gives "<cache>/skins/blue/%1$s", and
	 * formatting it with "x.png" gives "<cache>/skins/blue/x.png".
	 */
	protected void setSkinPath(String skin) {
		if (skin.contains(File.separator)) {
			mSkinPath = skin;
		} else {
			StringBuilder skinBuilder = new StringBuilder(FileUtils.getCacheDirectory(getContext(), "skins", false, true).getPath());
			skinBuilder.append(File.separator);
			skinBuilder.append(skin);
			skinBuilder.append(File.separator);
			skinBuilder.append("%1$s");
			mSkinPath = skinBuilder.toString();
		}
	}



}
