/*
 * Shows a list cell's user-data strip: a favorite toggle with an optional count, a vote total and
 * an average rating. Each part's views are looked up lazily by its enable method and dropped by
 * its disable method. Null fields mean the part is off, and the isShowing and isFavoritesEnabled
 * checks test for that. onInterceptTouchEvent records whether the touch landed inside this view,
 * and only then does onClick flip the favorite. That click updates the count, submits the user
 * data, notifies the registered listeners and recolours the count text, in that order.
 */
package com.obvavia.cventconnect.views;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.controllers.UserDataEditControl;
import com.obvavia.cventconnect.drawables.FavoriteStateListDrawable;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListCellUserDataControlView extends UserDataEditControl implements View.OnClickListener
{
	public static interface OnFavoriteChangeListener
	{
		public void onFavoriteChanged(boolean isFavorited);
	}
	
	public static final String SKIN_USERDATA_RATINGS = "icon_list_ratings.png";
	public static final String SKIN_USERDATA_VOTES = "icon_list_voting.png";
	
	protected static final String SETTING_LIST_AVG_RATING_TEXT_COLOR = "ListCellAvgRatingTextColor";
	protected static final String SETTING_LIST_VOTE_TOTAL_TEXT_COLOR = "ListCellVoteTotalTextColor";
	protected static final String SETTING_LIST_FAVORITE_TOTAL_TEXT_COLOR = "ListCellFavoriteTotalTextColor";
	protected static final String SETTING_BUTTON_TEXT_SELECTED_COLOR = "ButtonTextSelectedColor";
	protected static final String SETTING_BUTTON_TEXT_COLOR = "ButtonTextColor";

	protected static final int ROOT_ORIENTATION = LinearLayout.VERTICAL; 
	protected static final int ROOT_WIDTH = ViewGroup.LayoutParams.WRAP_CONTENT;
	protected static final int ROOT_HEIGHT = ViewGroup.LayoutParams.MATCH_PARENT;
	protected static final LinearLayout.LayoutParams ROOT_PARAMS = new LinearLayout.LayoutParams(ROOT_WIDTH,  ROOT_HEIGHT);

	private List<OnFavoriteChangeListener> mOnFavoriteChangeListeners;
	
	protected ImageView mFavoriteImage;
	protected TextView mFavoriteText;
	protected FrameLayout mFavoriteLayout;
	protected LinearLayout mVotesLayout;
	protected ImageView mVotesImage;
	protected TextView mVotesText;
	protected LinearLayout mRatingLayout;
	protected ImageView mRatingImage;
	protected TextView mRatingText;		

	protected boolean mPhysicallyTouched;
	protected boolean mIsFavorited;
	protected boolean mIsBookmark;
	protected int mTotalVotes;
	protected int mTotalFavorites;
	protected float mAvgRatings;
	
	public ListCellUserDataControlView(Context context, SeedPreferences settings, String skinPath, DataType dataType, int dataTypeIndex)
	{
		super(context, settings, skinPath, -1, dataType, dataTypeIndex);	
		init();
	}
	
	protected void init()
	{
		// The root is a vertical strip that wraps its width and fills the parent's height.
		this.setLayoutParams(ROOT_PARAMS);
		this.setOrientation(ROOT_ORIENTATION);
		View.inflate(getContext(), R.layout.userdata_cell, this);
		mOnFavoriteChangeListeners = new ArrayList<OnFavoriteChangeListener>();
	}

	@Override
	public void prepareContentValues(ContentValues value)
	{
		// The value is stored as 1 or 0. It is 0 whenever the favorite image is unbound or not
		// VISIBLE, whatever its selected state.
		value.put("Favorite", (isFavorited() ? 1 : 0));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Raw screen coordinates are checked against this view's window position, with both edges
		// inclusive. Example: with loc (100, 200) and a measured width of 50, x = 150 is inside
		// and x = 151 is outside.
		int x = Math.round(event.getRawX());
		int y = Math.round(event.getRawY());
		int[] loc = new int[2];
		this.getLocationInWindow(loc);
		if (x >= loc[0]
				&& x <= (loc[0] + this.getMeasuredWidth())
				&& y >= loc[1]
				&& y <= (loc[1] + this.getMeasuredHeight()))
		{
			mPhysicallyTouched = true;
		}
		else
		{
			mPhysicallyTouched = false;
		}
		return false; // need to pass the event along to children
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		if (mFavoriteImage != null)
		{
			// if you don't return true on the favorite image then you don't get
			// the up or cancel events for the down event
			mFavoriteImage.onTouchEvent(event);
			ret = true;
		}
		else
		{
			// call this in case there is something else that hooks into this
			// event
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
	
	@Override
	public void onClick(View v)
	{
        // Clicks not preceded by a touch inside this view's bounds are ignored.
        if (mFavoriteImage != null && mPhysicallyTouched)
        {
            // The selection is flipped first so that isFavorited() already returns the new state
            // for the count, the submission and the listeners below.
            mFavoriteImage.setSelected(!mFavoriteImage.isSelected());
	        if (isShowingFavoriteTotal())
	        {
	            // Example: a total of 5 becomes 6 when the image becomes selected. A total of 0
	            // that is unfavorited becomes -1, which setFavoriteTotal stores as 0.
	            setFavoriteTotal(getFavoriteTotal() + (isFavorited() ? 1 : -1));
	        }
	        submitUserData();
	        notifyOnFavoriteChangeListeners();
	        toggleFavoritedColor();
        }
	}
	
	public boolean isBookmark()
	{
		return mIsBookmark;
	}
	
	public void setBookmark(boolean bookmark)
	{
		mIsBookmark = bookmark;
		if (mFavoriteImage != null)
		{
			// The drawable is rebuilt only if the image is already bound; otherwise
			// enableFavoritesLayout applies the bookmark flag when it binds the image.
			mFavoriteImage.setImageDrawable(new FavoriteStateListDrawable(getContext(), getSkinPath(), mIsBookmark));
		}
	}
	
	public boolean isFavorited()
	{
		return mFavoriteImage != null && mFavoriteImage.getVisibility() == View.VISIBLE ? mFavoriteImage.isSelected() : false;
	}
	
	public void setFavorited(boolean isFavorited)
	{
		// Binding runs first so that mFavoriteImage is not null when its selection is set.
		enableFavoritesLayout();
		mFavoriteImage.setSelected(isFavorited);	
		toggleFavoritedColor();
	}
	
	public void disableFavoritesLayout()
	{
		// Every favorites field is dereferenced here, so the favorites layout and its total must
		// already be enabled.
		disableFavoritesTotal();
		mFavoriteImage.setVisibility(View.GONE);
		mFavoriteLayout.setVisibility(View.GONE);
		// Clearing the fields turns isFavoritesEnabled false and makes the next enable call look
		// the views up again.
		mFavoriteLayout = null;
		mFavoriteImage = null;
	}
	
	public void enableFavoritesLayout()
	{
		// Each view is bound only once. The drawable and click listener are set up only at that
		// point, and repeated calls change nothing.
		if (mFavoriteLayout == null)
		{
			mFavoriteLayout = (FrameLayout) findViewById(R.id.userdata_favorite_layout);
			mFavoriteLayout.setVisibility(View.VISIBLE);
		}
		
		if (mFavoriteImage == null)
		{
			mFavoriteImage = (ImageView) findViewById(R.id.userdata_favorite_image);
			mFavoriteImage.setImageDrawable(new FavoriteStateListDrawable(getContext(), getSkinPath(), isBookmark()));
			mFavoriteImage.setOnClickListener(this);
			mFavoriteImage.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isFavoritesEnabled()
	{
		return mFavoriteLayout != null && mFavoriteImage != null;
	}
	
	protected void notifyOnFavoriteChangeListeners()
	{
		// Listeners run in the order they were added. A listener added twice is called twice, and
		// each call reads the current favorite state.
		for (int x = 0; x < mOnFavoriteChangeListeners.size(); x++)
		{
			mOnFavoriteChangeListeners.get(x).onFavoriteChanged(isFavorited());
		}
	}
	
	public boolean setOnFavoriteChangeListener(OnFavoriteChangeListener listener)
	{
		return mOnFavoriteChangeListeners.add(listener);
	}
	
	public boolean removeOnFavoriteChangeListener(OnFavoriteChangeListener listener)
	{
		// Only the first matching registration is removed.
		return mOnFavoriteChangeListeners.remove(listener);
	}
	
	public boolean isShowingFavoriteTotal()
	{
		return mFavoriteText != null && mFavoriteText.getVisibility() == View.VISIBLE;
	}
	
	public int getFavoriteTotal()
	{
		return mTotalFavorites;
	}
	
	public void setFavoriteTotal(int totalFavorites)
	{
		mTotalFavorites = totalFavorites;
		enableFavoritesTotal();
		// A total of zero or less is stored as 0 and shown as empty text.
		if (totalFavorites > 0)
		{
			mFavoriteText.setText(StringUtils.formatUserDataText(totalFavorites));
		}
		else
		{
			mTotalFavorites = 0;
			mFavoriteText.setText("");
		}
	}
	
	public void disableFavoritesTotal()
	{
		mFavoriteText.setVisibility(View.GONE);
		mFavoriteText = null;
	}
	
	public void enableFavoritesTotal()
	{
		enableFavoritesLayout();
		if (mFavoriteText == null)
		{
			mFavoriteText = (TextView) findViewById(R.id.userdata_favorite_text);
			// The colour is picked when the view is bound. Later changes to the favorite state
			// recolour it through toggleFavoritedColor.
			mFavoriteText.setTextColor(getFavoritesTextColor());
			mFavoriteText.setVisibility(View.VISIBLE);
		}
	}
	
	public int getFavoritesTextColor()
	{
		return isFavorited() ? getFavoritedTextColor() : getUnfavoritedTextColor();
	}
	
	public int getFavoritedTextColor()
	{
		// The colour setting defaults to an empty string, which is passed as is to
		// ColorUtils.parseColorSetting.
		String favTextColor = getSettings().getString(SETTING_BUTTON_TEXT_SELECTED_COLOR, "");
		return ColorUtils.parseColorSetting(favTextColor);
	}
	
	public int getUnfavoritedTextColor()
	{
		String favTextColor = getSettings().getString(SETTING_BUTTON_TEXT_COLOR, "");
		return ColorUtils.parseColorSetting(favTextColor);
	}
	
	public void toggleFavoritedColor(){
		// The text view is looked up again on every call and the field is reassigned, even after
		// disableFavoritesTotal has cleared it. The view stays GONE, so isShowingFavoriteTotal
		// still returns false.
		mFavoriteText = (TextView)findViewById(R.id.userdata_favorite_text);
		mFavoriteText.setTextColor(getFavoritesTextColor());
	}
	
	public boolean isShowingVoteTotal()
	{
		return mVotesLayout != null && mVotesLayout.getVisibility() == View.VISIBLE;
	}
	
	public int getVoteTotal()
	{
		return mTotalVotes;
	}
	
	public void setVoteTotal(int totalVotes)
	{
		mTotalVotes = totalVotes;
		// Binding does not change visibility; the branch below shows or hides the whole votes
		// layout.
		enableVotesLayout();
		if (totalVotes > 0)
		{
			mVotesText.setText(StringUtils.formatUserDataText(totalVotes));
			mVotesLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Zero or negative totals hide the layout, but the stored total keeps the value that
			// was passed in.
			mVotesLayout.setVisibility(View.GONE);
			mVotesText.setText("");
		}		
	}
		
	public void enableVotesLayout()
	{
		if (mVotesLayout == null)
		{
			mVotesLayout = (LinearLayout) findViewById(R.id.userdata_votes_layout);
		}
		
		if (mVotesImage == null)
		{
			mVotesImage = (ImageView) findViewById(R.id.userdata_votes_image);
			mVotesImage.setImageDrawable(getVotesImage());
		}
		
		if (mVotesText == null)
		{
			mVotesText = (TextView) findViewById(R.id.userdata_votes_text);
			mVotesText.setTextColor(getVotesTextColor());
		}
	}
	
	public void disableVotesTotal()
	{
		// The layout is hidden before the fields are cleared; the next enableVotesLayout call
		// looks them up again.
		if (mVotesLayout != null)
		{
			mVotesLayout.setVisibility(View.GONE);
		}
		mVotesLayout = null;
		mVotesImage = null;
		mVotesText = null;
	}
	
	public int getVotesTextColor()
	{
		// Votes and ratings share the CellTextColor setting, with a fixed fallback value.
		String votesTextColor = getSettings().getString("CellTextColor", "FF40FF00");
		return ColorUtils.parseColorSetting(votesTextColor);
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getVotesImage()
	{
		// The skin path is a format string that takes the icon file name. A bitmap that loads is
		// scaled to the display's density; if it fails to load, the bundled list_voting drawable
		// is used instead.
		BitmapDrawable ret = new BitmapDrawable(getResources(), String.format(getSkinPath(), SKIN_USERDATA_VOTES));
		Drawable result = ret;
		if (ret.getBitmap() != null)
		{
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		    DisplayMetrics metrics = new DisplayMetrics();
		    wm.getDefaultDisplay().getMetrics(metrics);
		    ret.setTargetDensity(metrics);
		}
		else
		{
			result = getResources().getDrawable(R.drawable.list_voting);
		}
		return result;
	}
	
	public boolean isShowingAvgRating()
	{
		return mRatingLayout != null && mRatingLayout.getVisibility() == View.VISIBLE;
	}
	
	public float getAverageRating()
	{
		return mAvgRatings;
	}
	
	public void setAvgRating(float avgRatings)
	{
		mAvgRatings = avgRatings;
		enableRatingsLayout();
		// Only a positive average is shown. Zero or negative values hide the layout and clear the
		// text.
		if (avgRatings > 0)
		{
			mRatingText.setText(StringUtils.formatUserDataText(avgRatings));
			mRatingLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mRatingLayout.setVisibility(View.GONE);
			mRatingText.setText("");
		}
	}
	
	public void enableRatingsLayout()
	{
		if (mRatingLayout == null)
		{
			mRatingLayout = (LinearLayout) findViewById(R.id.userdata_ratings_layout);
		}
		if (mRatingImage == null)
		{
			mRatingImage = (ImageView) findViewById(R.id.userdata_ratings_image);
			mRatingImage.setImageDrawable(getRatingsImage());
		}
		if (mRatingText == null)
		{
			mRatingText = (TextView) findViewById(R.id.userdata_ratings_text);
			mRatingText.setTextColor(getRatingsTextColor());
		}
	}
	
	public void disableRatingsLayout()
	{
		// This mirrors disableVotesTotal: the layout is hidden, and the next enable call looks the
		// views up again.
		if (mRatingLayout != null)
		{
			mRatingLayout.setVisibility(View.GONE);
		}
		mRatingLayout = null;
		mRatingImage = null;
		mRatingText = null;
	}
	
	public int getRatingsTextColor()
	{
		String ratingsTextColor = getSettings().getString("CellTextColor", "FF40FF00");
		return ColorUtils.parseColorSetting(ratingsTextColor);
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getRatingsImage()
	{
		// The ratings icon loads the same way as the votes icon, falling back to the bundled
		// list_ratings drawable.
		BitmapDrawable ret = new BitmapDrawable(getResources(), String.format(getSkinPath(), SKIN_USERDATA_RATINGS));
		Drawable result = ret;
		if (ret.getBitmap() != null)
		{
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
		    wm.getDefaultDisplay().getMetrics(metrics);
		    ret.setTargetDensity(metrics);
		}
		else
		{
		    result = getResources().getDrawable(R.drawable.list_ratings);
		}
		return result;
	}
}
