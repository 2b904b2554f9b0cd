/*
 * Shows a swipeable set of pages built from intent extras, either images or the tickets of one
 * event. onCreate skins the screen, picks the slider type, and builds a MatrixCursor with one row
 * per page through setupImageSliderCursor or setupTicketSliderCursor. It hands that cursor to
 * ScreenSlidePagerAdapter, which turns each row into a fragment. The cursor setup also fills
 * mImages or mSelectedEvent, which onCreateOptionsMenu later reads to decide whether to add
 * up/down buttons. Those buttons step the pager by one page, and cnViewPagerListener detaches the
 * up listener on the first page and the down listener on the last.
 */
package com.obvavia.cventconnect.activities;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.FragmentStatePagerCursorAdapter;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.ScreenSlidePageFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.ticketing.EventJSON;
import com.obvavia.cventconnect.ticketing.TicketJSON;
import com.obvavia.cventconnect.ticketing.TicketSliderFragment;
import com.obvavia.cventconnect.ticketing.TicketingUtils;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;

public class CardSliderActivity extends BaseFragmentActivity {

	private static final String TAG = "CardSliderActivity";

	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private ScreenSlidePagerAdapter mPagerAdapter;

	/**
	 * Chosen in onCreate from the type extra, defaulting to ImageSlider; it picks the cursor
	 * layout, the adapter's fragment kind and the result of showMySchedButtonInActionBar.
	 */
	private CardSliderType mType;
	/**
	 * Set only for ticket sliders; its ticket count decides whether the up/down buttons are added.
	 */
	private EventJSON mSelectedEvent;

	/**
	 * The type extra holds an enum constant's name, resolved with valueOf; the event index extra
	 * is a position in the list returned by TicketingUtils.getMyTickets.
	 */
	public static final String INTENT_EXTRA_CARDSLIDER_TYPE = "com.obvavia.cardslider.type";
	public static final String INTENT_EXTRA_CARDSLIDER_TITLE = "com.seedlabs.pagetitle";
	public static final String INTENT_EXTRA_CARDSLIDER_EVENT_INDEX_ID = "com.obvavia.ticketing.indexID";

	private Resources mResources;

	public enum CardSliderType {
		ImageSlider(0), TicketingSlider(1);

		// Cached array of all possible enum values.
		private static final CardSliderType[] mEnumValues = CardSliderType.values();

		private int mOrdinal;

		/**
		 * mOrdinal follows declaration order, so fromInt(toInt()) gives back the same constant;
		 * for example, fromInt(1) is TicketingSlider.
		 */
		private CardSliderType(int ordinal) {
			this.mOrdinal = ordinal;
		}

		/** Return ordinal value of object. */
		public int toInt() {
			return mOrdinal;
		}

		/** Return object from CardSliderType list of values using ordinal. */
		public static CardSliderType fromInt(int ordinal) {
			return mEnumValues[ordinal];
		}
	}

	/**
	 * Image names that passed verifyImages; stays null for ticket sliders.
	 */
	private String[] mImages;

	private CTComponentActionBarButton mUpItem;
	private CTComponentActionBarButton mDownItem;
	/**
	 * Attached only when the current page is not the first, so pressing up never goes below index
	 * 0.
	 */
	private View.OnClickListener mUpButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	};
	private View.OnClickListener mDownButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_slider_activity);

		mResources = getResources();

		// set background
		View v = findViewById(R.id.layout_root);
		setRootView(v);
		Bundle extras = getIntent().getExtras();
		// getSkinPath() is a format string that takes the file name, so each screen loads its
		// image from the skin folder for the selected instance.
		v.setBackgroundDrawable(new BitmapDrawable(mResources, String.format(getSkinPath(), "back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));

		// configure the app action bar
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(mResources, String.format(getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
			getSupportActionBar().setTitle(extras.getString(INTENT_EXTRA_CARDSLIDER_TITLE));
			// The TitleColor setting gives the title colour, with the literal as fallback when the
			// setting is absent.
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		MatrixCursor cursor = null;
		// A missing type extra means an image slider; otherwise the text must match a constant
		// name such as "TicketingSlider".
		String tempType = extras.getString(INTENT_EXTRA_CARDSLIDER_TYPE);
		if (tempType != null)
			mType = CardSliderType.valueOf(tempType);
		else
			mType = CardSliderType.ImageSlider;
		switch (mType) {
		case TicketingSlider:
			cursor = setupTicketSliderCursor(extras);
			break;
		case ImageSlider:
			cursor = setupImageSliderCursor(extras);
			break;
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), cursor, mType);
		mPager.setAdapter(mPagerAdapter);

		mPager.setOnPageChangeListener(new cnViewPagerListener());
	}

	private class cnViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With 3 pages, position 0 clears the up listener, position 2 clears the down
			// listener, and position 1 attaches both.
			int count = mPager.getAdapter().getCount();
			if (position == 0)
				mUpItem.setOnClickListener(null);
			else
				mUpItem.setOnClickListener(mUpButtonListener);

			if (position == count - 1)
				mDownItem.setOnClickListener(null);
			else
				mDownItem.setOnClickListener(mDownButtonListener);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// Buttons are added only when there is more than one image or ticket, since a single page
		// has nowhere to step.
		if ((mImages != null && mImages.length > 1) || (mSelectedEvent != null && mSelectedEvent.getTicketsList().size() > 1))
			setUpMenuItems(menu);

		super.onCreateOptionsMenu(menu);

		return true;
	}

	private void setUpMenuItems(com.actionbarsherlock.view.Menu menu) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Both buttons go into one inflated layout used as the action view of a single
		// always-shown menu item.
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.card_slider_up_down, null);

		mUpItem = new CTComponentActionBarButton(this, "button_title_up.png");
		// The up button keeps only its left padding and the down button only its right, so the
		// pair sits together.
		mUpItem.setPadding(mUpItem.getPaddingLeft(), 0, 0, 0);
		// The pager starts on page 0, so up starts detached and down starts attached, matching
		// what onPageSelected would set.
		mUpItem.setOnClickListener(null);
		layout.addView(mUpItem);

		mDownItem = new CTComponentActionBarButton(this, "button_title_down.png");
		mDownItem.setPadding(0, 0, mDownItem.getPaddingRight(), 0);
		mDownItem.setOnClickListener(mDownButtonListener);
		layout.addView(mDownItem);

		menu.add(Menu.NONE, R.id.card_slider_menu_layout, Menu.NONE, "").setActionView(layout).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Mainly used if opening a CardSlider of images. Pass in a bundle with String array of images to set up a MatrixCursor using the index value of the String array
	 */
	public MatrixCursor setupImageSliderCursor(Bundle bundle) {
		if (bundle != null) {
			mImages = bundle.getStringArray("com.seedlabs.images");
		}
		// Missing images are dropped before rows are built, so each row in column "image" names an
		// image that exists.
		mImages = verifyImages(mImages);
		String[] columns = new String[] { "image" };
		MatrixCursor matrix = new MatrixCursor(columns);
		for (int i = 0; i < mImages.length; i++) {
			matrix.addRow(new Object[] { mImages[i] });
		}

		// Positions the cursor on its first row before the adapter receives it.
		matrix.moveToFirst();
		return matrix;
	}

	/**
	 * Mainly used if opening a CardSlider of tickets. Generates a cursor to hold different tickets
	 */
	public MatrixCursor setupTicketSliderCursor(Bundle bundle) {
		MatrixCursor matrix = null;
		if (bundle != null) {
			// The index selects the event, then one row is added per ticket; with 3 tickets the
			// rows are ("0", index, 0), ("1", index, 1) and ("2", index, 2). A null bundle yields
			// a null cursor.
			int index = bundle.getInt(INTENT_EXTRA_CARDSLIDER_EVENT_INDEX_ID);
			mSelectedEvent = TicketingUtils.getMyTickets(getSettings()).get(index);

			int counter = 0;
			String[] columns = new String[] { "_id", "SelectedEventIndex", "TicketPosition" };
			matrix = new MatrixCursor(columns);

			for (TicketJSON ticket : mSelectedEvent.getTicketsList()) {
				matrix.addRow(new Object[] { "" + counter, index, counter });
				counter++;
			}

			matrix.moveToFirst();
		}
		return matrix;
	}

	/**
	 * An image is kept if a file exists at its skin path, or if a drawable resource named by the
	 * text before its first dot exists (for "logo.png", drawable "logo"). Otherwise its slot in
	 * the passed array is set to null, and the second loop compacts the survivors in their
	 * original order.
	 */
	private String[] verifyImages(String[] images) {
		ArrayList<String> output = null;
		for (int i = 0; i < images.length; i++) {
			File fileTest = new File(String.format(getSkinPath(), images[i]));
			if (!fileTest.exists()) {
				try {
					// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
					// NotFoundException, which marks the image as missing.
					getResources().getDrawable(getResources().getIdentifier(images[i].split("[.]")[0], "drawable", getPackageName()));
				} catch (Resources.NotFoundException er) {
					Log.e(TAG, images[i] + " not found!");
					images[i] = null;
				}
			}
		}

		// Reorganize
		output = new ArrayList<String>();
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null)
				output.add(images[i]);
		}

		return output.toArray(new String[0]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected boolean containsActionBar() {
		return true;
	}

	/**
	 * Pager adapter containing ticketing and image slider pages
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerCursorAdapter {

		private CardSliderType mType;

		public ScreenSlidePagerAdapter(FragmentManager fm, Cursor cursor, CardSliderType CStype) {
			super(fm, cursor);
			mType = CStype;
		}

		@Override
		public Fragment getItem(Cursor cursor) {
			Fragment fragment;
			switch (mType) {
			case TicketingSlider:
				fragment = TicketSliderFragment.newInstance(cursor.getInt(cursor.getColumnIndex("SelectedEventIndex")),
						cursor.getInt(cursor.getColumnIndex("TicketPosition")));
				break;
			case ImageSlider:
			default:
				fragment = ScreenSlidePageFragment.newInstance(cursor.getString(cursor.getColumnIndex("image")));
			}
			return fragment;
		}

		/**
		 * Returns a fragment already held in mFragments at this position, or null when the
		 * position is past the list or its slot is empty; it never creates one.
		 */
		public Fragment getItem(int position) {
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null)
					return f;
			}
			return null;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		// Ticket sliders hide this button.
		return mType != CardSliderType.TicketingSlider;
	}
}
