package com.obvavia.cventconnect.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.FeedinatorActionType;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list cell for one timeline item, filled from a JSON node. Its role setters (child, last child,
 * first on timeline, group header, expanded) call one another. Each one toggles margins, buttons
 * and line segments, so the order of calls inside them matters.
 */
public class ListCellTimelineBaseView extends ListCellView {
  protected final static String SKIN_TIMELINE_ARROW = "pointer_timeline.png";
  protected final static String SETTING_TIME_LINE_COLOR = "TimelineLineColor";
  protected final static String DEFAULT_TIME_LINE_COLOR = "FF000000";
  protected final static String SETTING_CHILD_DIVIDER_COLOR = "DetailTextColor";
  protected final static String DEFAULT_CHILD_DIVIDER_COLOR = "#FF474747";
  protected final static String SETTING_EVENTDATE_PREFIX = "TimelineEventCellDatePrefix";
  protected final static String DEFAULT_EVENTDATE_PREFIX = "Starts on ";
  protected final static String SETTING_EVENTDATE_FORMAT = "TimelineEventCellDateFormat";
  protected final static String DEFAULT_EVENTDATE_FORMAT = "M/d h:mm a";
  protected final static String SETTING_SHOW_MORE_TEXT = "TimelineShowMoreText";
  protected final static String DEFAULT_SHOW_MORE_TEXT = "%1$s more %2$s"; // 1 =
                                                                           // Number
                                                                           // of
                                                                           // stories,
                                                                           // 2 =
                                                                           // pluralization
                                                                           // of
                                                                           // "story"
  protected final static String SETTING_SHOW_LESS_TEXT = "TimelineShowLessText";
  protected final static String DEFAULT_SHOW_LESS_TEXT = "Hide stories";
  protected final static String SETTING_SHOW_MORE_BUTTON_COLOR = "ShowMoreColor";
  protected final static String DEFAULT_SHOW_MORE_BUTTON_COLOR = "FF000000";
  protected final static String SETTING_SHOW_MORE_TEXT_COLOR = "ShowMoreTextColor";
  protected final static String DEFAULT_SHOW_MORE_TEXT_COLOR = "FFFFFFFF";

  protected int mTimelineColor;

  protected int mGroupPosition;
  protected boolean mIsChildListItem = false;
  protected boolean mIsLastChildInGroup = false;
  protected boolean mIsFirstOnTimeline = false;
  protected boolean mIsGroupHeader = false;
  protected boolean mIsExpanded = false;
  protected boolean mIsEventCell = false;

  protected List<OnTimelineTouchedListener> mTimelineTouchedListeners;

  // Child Layout Members
  protected View mTopMargin;
  protected View mBottomMargin;
  protected View mChildDivider;

  // Gutter Members
  protected TextView mGutterLine3View;

  // Timeline Layout Members
  protected View mLineTopMarginView;
  protected View mLineBottomMarginView;
  protected View mLineTopHalfView;
  protected View mLineBottomHalfView;
  protected View mLinePointView;
  protected View mLineLayoutView;
  protected View mLineExpandButton;
  protected View mLineCollapseButton;

  // Expand Button Members
  protected TextView mExpandButtonText;
  protected ViewGroup mExpandButtonLayout;

  // Collapse Button Members
  protected ViewGroup mCollapseButtonLayout;

  // Timeline Arrow Members
  protected ImageView mCellTimelineArrow;

  public ListCellTimelineBaseView(Context context, SeedPreferences settings, String skinPath) {
    super(context, settings, skinPath, DataType.Timeline, 0);

    // Read once per cell. The line views painted in enableTimeLine keep this color even if the
    // setting changes later.
    mTimelineColor = ColorUtils.parseColorSetting(settings.getString(SETTING_TIME_LINE_COLOR, DEFAULT_TIME_LINE_COLOR));
    mTimelineTouchedListeners = new ArrayList<OnTimelineTouchedListener>();
  }

  @Override
  public void populateImageAndInfo(Cursor cursor) {
    // Timeline cells are populated by json, not cursor
    Exception e = new Exception("Timeline cells are populated by json object, not a cursor.");
    e.printStackTrace();
  }

  /**
   * Populates this cell's image, row 1, and row 2 info, image uri, and dispatch
   * uri
   * 
   * @param node
   *          The json node describing this timeline cell
   */
  public void populateImageAndInfo(JSONObject node) {
    // A null node skips population, but resetCell below still runs.
    if (node != null) {
      try {
        // getString/getInt/getBoolean throw on a missing key. The first missing key aborts the
        // rest of this block, including the image and row 3.
        setRow1Info(node.getString("Title"));
        setRow2Info(node.getString("Content"));

        setDispatchUri(node.getString("URI"));
        // Must be set before the image branch, which reads getActionType() to choose between the
        // list image and the profile image.
        setActionType(FeedinatorActionType.fromInt(node.getInt("ActionType")));
        // First entry of LinkList, or "" when it is empty. The Pushed share message prefers this
        // link over the title.
        setLink((node.getJSONArray("LinkList").length() > 0) ? (String) node.getJSONArray("LinkList").get(0) : "");
        setJsonObject(node.toString());

        if (node.getBoolean("ShowImage")) {
          // Falls back to ProfileImageURL only when ImageList is absent, not an array, or empty. A
          // non-string first entry sets no image at all.
          if (node.has("ImageList") && node.get("ImageList") instanceof JSONArray && ((JSONArray) node.get("ImageList")).length() > 0) {
            if (((JSONArray) node.get("ImageList")).get(0) instanceof String) {
              if (mIsEventCell) {
                // Event cell image entries are joined to the image directory. Other cells use the
                // entry as given.
                setImage(getImageDirectory() + (String) ((JSONArray) node.get("ImageList")).get(0));
              } else {
                if (getActionType() == FeedinatorActionType.OpenSlideshow || getActionType() == FeedinatorActionType.OpenVideo) {
                  setImage(node.getString("ProfileImageURL"));
                } else {
                  setImage((String) ((JSONArray) node.get("ImageList")).get(0));
                }
              }
            }
          } else {
            setImage(node.getString("ProfileImageURL"));
          }
        }

        if (mIsEventCell) {
          // PublishDate is read as seconds, which getEventDateString converts to milliseconds.
          setRow3Info(getEventDateString(node.getLong("PublishDate")));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Runs even when the node was null or parsing stopped part way. The cell resets with whatever
    // action type was last set.
    mCellLayout.resetCell(getActionType());
  }

  @Override
  protected void onLayoutInflated() {
    super.onLayoutInflated();

    // The context must be an Activity for this cast. The metrics set the density the skin arrow
    // bitmaps are scaled to.
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

    mTopMargin = this.findViewById(R.id.list_item_top_margin);
    mBottomMargin = this.findViewById(R.id.list_item_bottom_margin);
    mChildDivider = this.findViewById(R.id.list_item_child_divider);
    mChildDivider.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString(SETTING_CHILD_DIVIDER_COLOR, DEFAULT_CHILD_DIVIDER_COLOR)));

    mCellLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onCellClick(mCellLayout.getPushState());
      }
    });

    mExpandButtonLayout = (ViewGroup) this.findViewById(R.id.list_item_expand_button_layout);
    mExpandButtonLayout.findViewById(R.id.list_item_expand_button).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onExpand();
      }
    });
    mExpandButtonLayout.findViewById(R.id.list_item_expand_button).setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString(SETTING_SHOW_MORE_BUTTON_COLOR, DEFAULT_SHOW_MORE_BUTTON_COLOR)));
    mExpandButtonText = (TextView) mExpandButtonLayout.findViewById(R.id.list_item_expand_button_text);
    mExpandButtonText.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(SETTING_SHOW_MORE_TEXT_COLOR, DEFAULT_SHOW_MORE_TEXT_COLOR)));
    ImageView expandButtonArrow = (ImageView) mExpandButtonLayout.findViewById(R.id.list_item_expand_button_arrow);
    // The skin path is used as a format pattern, and the file name fills its placeholder.
    BitmapDrawable arrow = new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_arrow_show_more.png"));
    arrow.setTargetDensity(metrics);
    expandButtonArrow.setBackgroundDrawable(arrow);

    mCollapseButtonLayout = (ViewGroup) this.findViewById(R.id.list_item_collapse_button_layout);
    mCollapseButtonLayout.findViewById(R.id.list_item_collapse_button).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onCollapse();
      }
    });
    mCollapseButtonLayout.findViewById(R.id.list_item_collapse_button).setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString(SETTING_SHOW_MORE_BUTTON_COLOR, DEFAULT_SHOW_MORE_BUTTON_COLOR)));
    TextView collapseButtonText = (TextView) mCollapseButtonLayout.findViewById(R.id.list_item_collapse_button_text);
    collapseButtonText.setTextColor(ColorUtils.parseColorSetting(getSettings().getString(SETTING_SHOW_MORE_TEXT_COLOR, DEFAULT_SHOW_MORE_TEXT_COLOR)));
    // The collapse label is fixed here. The expand label depends on the child count and is set per
    // group by setShowMoreText.
    collapseButtonText.setText(getSettings().getString(SETTING_SHOW_LESS_TEXT, DEFAULT_SHOW_LESS_TEXT));
    ImageView collapseButtonArrow = (ImageView) mCollapseButtonLayout.findViewById(R.id.list_item_collapse_button_arrow);
    BitmapDrawable arrow1 = new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_arrow_show_less.png"));
    arrow1.setTargetDensity(metrics);
    collapseButtonArrow.setBackgroundDrawable(arrow1);
  }

  /**
   * Determines whether or not this cell is an event type cell
   * 
   * @return True if cell is an event cell, else false
   */
  public boolean isEventCell() {
    return mIsEventCell;
  }

  /**
   * Sets whether or not this cell is an event type cell. If true, the cell's
   * third row will show the event date, and its image view will show the event
   * image
   * 
   * @param isEventCell
   *          True if cell is an event cell, else false
   */
  public void setIsEventCell(boolean isEventCell) {
    // Only a real change toggles row 3, so repeated calls leave its visibility alone.
    if (isEventCell != mIsEventCell) {
      mIsEventCell = isEventCell;

      if (isEventCell) {
        setRow3Visibility(View.VISIBLE);
      } else {
        setRow3Visibility(View.GONE);
      }
    }
  }

  /**
   * publishDate is in seconds since the epoch and is shown in the selected instance's time zone,
   * not the device's. For example, with the default prefix and format, 3:30 PM local on March 5
   * renders as "Starts on 3/5 3:30 PM". The format comes from settings, and SimpleDateFormat
   * throws on an invalid pattern.
   */
  protected String getEventDateString(long publishDate) {
    // Formatting Event Date String
    String eventdatePrefix = getSettings().getString(SETTING_EVENTDATE_PREFIX, DEFAULT_EVENTDATE_PREFIX);
    String eventdateFormat = getSettings().getString(SETTING_EVENTDATE_FORMAT, DEFAULT_EVENTDATE_FORMAT);
    SimpleDateFormat formatter = new SimpleDateFormat(eventdateFormat);
    TimeZone tz = TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(getSettings()));
    formatter.setTimeZone(tz);
    Date startDate = new Date((publishDate * 1000));
    return eventdatePrefix + formatter.format(startDate);
  }

  @Override
  public void enableGutter() {
    super.enableGutter();

    if (mGutterLine3View == null) {
      mGutterLine3View = (TextView) mGutterLayoutView.findViewById(R.id.list_item_gutter_line3);
      mGutterLine3View.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("GutterTextColor", "FF40FF00")));
    }
  }

  @Override
  public void disableGutter() {
    super.disableGutter();

    mGutterLine3View = null;
  }

  @Override
  public boolean isGutterEnabled() {
    return super.isGutterEnabled() && mGutterLine3View != null;
  }

  @Override
  public void setGutterInfo(String text) {
    setGutterInfo(text, "");
  }

  /**
   * Sets values of the two lines of text in the Gutter View
   * 
   * @param line1text
   *          String value to populate line 1 of gutter
   * @param line2text
   *          String value to populate line 2 of gutter
   */
  @Override
  public void setGutterInfo(String line1text, String line2text) {
    setGutterInfo(line1text, line2text, "");
  }

  /**
   * Sets values of the three lines of text in the Gutter View
   * 
   * @param line1text
   *          String value to populate line 1 of gutter
   * @param line2text
   *          String value to populate line 2 of gutter
   * @param line3text
   *          String value to populate line 3 of gutter
   */
  public void setGutterInfo(String line1text, String line2text, String line3text) {
    super.setGutterInfo(line1text, line2text);
    // Requires the gutter to be enabled; otherwise mGutterLine3View is null.
    mGutterLine3View.setText(line3text);
  }

  @Override
  public void hideGutterInfo() {
    super.hideGutterInfo();

    mGutterLine3View.setText("");
  }

  /**
   * Enables timeline views
   */
  public void enableTimeLine() {
    if (mLineLayoutView == null) {
      mLineLayoutView = this.findViewById(R.id.list_item_time_line_layout);
      // A layout without a timeline leaves every line view null. The role setters below
      // dereference those views, so they need a layout that has one.
      if (mLineLayoutView == null) {
        return;
      }
    }
    // Each line view is looked up and colored only on first enable. Later calls just make the
    // layout visible again.
    if (mLineTopMarginView == null) {
      mLineTopMarginView = this.findViewById(R.id.list_item_top_margin_line);
      mLineTopMarginView.setBackgroundColor(mTimelineColor);
    }
    if (mLineTopHalfView == null) {
      mLineTopHalfView = mLineLayoutView.findViewById(R.id.list_item_time_line_top);
      mLineTopHalfView.setBackgroundColor(mTimelineColor);
    }
    if (mLinePointView == null) {
      mLinePointView = mLineLayoutView.findViewById(R.id.list_item_time_line_point);
      ShapeDrawable timelinePoint = new ShapeDrawable();
      timelinePoint.setShape(new OvalShape());
      timelinePoint.getPaint().setColor(mTimelineColor);
      mLinePointView.setBackgroundDrawable(timelinePoint);
    }
    if (mLineBottomHalfView == null) {
      mLineBottomHalfView = mLineLayoutView.findViewById(R.id.list_item_time_line_bottom);
      mLineBottomHalfView.setBackgroundColor(mTimelineColor);
    }
    if (mLineBottomMarginView == null) {
      mLineBottomMarginView = this.findViewById(R.id.list_item_bottom_margin_line);
      mLineBottomMarginView.setBackgroundColor(mTimelineColor);
    }
    if (mLineExpandButton == null) {
      mLineExpandButton = this.findViewById(R.id.list_item_expand_button_line);
      mLineExpandButton.setBackgroundColor(mTimelineColor);
    }
    if (mLineCollapseButton == null) {
      mLineCollapseButton = this.findViewById(R.id.list_item_collapse_button_line);
      mLineCollapseButton.setBackgroundColor(mTimelineColor);
    }
    if (mCellTimelineArrow == null) {
      mCellTimelineArrow = (ImageView) this.findViewById(R.id.list_item_time_line_arrow);
      BitmapDrawable timelineArrow = new BitmapDrawable(getResources(), String.format(getSkinPath(), SKIN_TIMELINE_ARROW));

      // Falls back to the bundled drawable when the skin file yields no bitmap.
      if (timelineArrow.getBitmap() == null) {
        mCellTimelineArrow.setBackgroundResource(R.drawable.pointer_timeline);
      } else {
        mCellTimelineArrow.setBackgroundDrawable(timelineArrow);
      }
    }
    mLineLayoutView.setVisibility(View.VISIBLE);
  }

  /**
   * Hides timeline views
   */
  public void disableTimeLine() {
    // This only ensures the layout has been looked up. The segment views stay unfound until
    // enableTimeLine.
    if (mLineLayoutView == null) {
      mLineLayoutView = this.findViewById(R.id.list_item_time_line_layout);
    }
    if (mLineLayoutView != null) {
      mLineLayoutView.setVisibility(View.GONE);
    }
  }

  /**
   * Determines whether or not timeline views are enabled
   */
  public boolean isTimeLineEnabled() {
    // Reports whether the timeline layout has been found, not whether it is visible. It stays true
    // after disableTimeLine.
    return mLineLayoutView != null;
  }

  public boolean isChildListItem() {
    return mIsChildListItem;
  }

  /**
   * Sets whether or not this cell should be acting as a child cell
   * @param isChildListItem Whether or not this cell is a child cell
   */
  public void setIsChildListItem(boolean isChildListItem) {
    if (mIsChildListItem != isChildListItem) {
      enableTimeLine();
      // Assigned before the calls below so that setIsGroupHeader(false) already sees a child cell
      // and hides the bottom margin.
      mIsChildListItem = isChildListItem;
      if (isChildListItem) {
        mLinePointView.setVisibility(View.INVISIBLE);
        mCellTimelineArrow.setVisibility(View.INVISIBLE);
        mBottomMargin.setVisibility(View.GONE);
        mTopMargin.setVisibility(View.GONE);
        mChildDivider.setVisibility(View.VISIBLE);

        hideGutterInfo();

        // These only call back into setIsChildListItem when passed true, so passing false here
        // cannot recurse.
        setIsFirstOnTimeline(false);
        setIsGroupHeader(false);
        setIsExpanded(false);
      } else {
        mLinePointView.setVisibility(View.VISIBLE);
        mCellTimelineArrow.setVisibility(View.VISIBLE);
        mBottomMargin.setVisibility(View.VISIBLE);
        mTopMargin.setVisibility(View.VISIBLE);
        mChildDivider.setVisibility(View.GONE);
        setIsLastChildInGroup(false);
      }
    }
  }

  public boolean isLastChildInGroup() {
    return mIsLastChildInGroup;
  }

  /**
   * Sets whether or not this cell is the last in the group
   * @param isLastChildInGroup Whether or not this cell is the last in the group
   */
  public void setIsLastChildInGroup(boolean isLastChildInGroup) {
    if (mIsLastChildInGroup != isLastChildInGroup) {
      mIsLastChildInGroup = isLastChildInGroup;

      if (isLastChildInGroup) {
        // Called first because becoming a child hides the bottom margin. The lines below then show
        // it again for the last child.
        setIsChildListItem(true);

        mCollapseButtonLayout.setVisibility(View.VISIBLE);
        mBottomMargin.setVisibility(View.VISIBLE);
      } else {
        mCollapseButtonLayout.setVisibility(View.GONE);
        mBottomMargin.setVisibility(View.GONE);
      }
    }
  }

  public void setGroupPosition(int pos) {
    mGroupPosition = pos;
  }

  public int getGroupPosition() {
    return mGroupPosition;
  }

  /**
   * Determines whether or not this cell is the first on the timeline
   */
  public boolean isFirstOnTimeline() {
    return mIsFirstOnTimeline;
  }

  /**
   * Sets whether or not this cell is the first on the timeline
   * @param isFirstOnTimeline Whether or not this cell is the first on the timeline
   */
  public void setIsFirstOnTimeline(boolean isFirstOnTimeline) {
    // A first cell makes its top margin and top half of the line transparent, so the line starts
    // at this cell's point. It also forces the cell out of the child role.
    if (mIsFirstOnTimeline != isFirstOnTimeline) {
      enableTimeLine();

      mIsFirstOnTimeline = isFirstOnTimeline;

      if (isFirstOnTimeline) {
        setIsChildListItem(false);
        mLineTopMarginView.setBackgroundColor(Color.TRANSPARENT);
        mLineTopHalfView.setBackgroundColor(Color.TRANSPARENT);
      } else {
        mLineTopMarginView.setBackgroundColor(mTimelineColor);
        mLineTopHalfView.setBackgroundColor(mTimelineColor);
      }
    }
  }

  /**
   * Get whether or not this cell is a group header cell
   * @return True if group header cell, else false
   */
  public boolean isGroupHeader() {
    return mIsGroupHeader;
  }

  /**
   * Sets whether or not this cell is the group header
   * @param isGroupHeader Whether or not this cell is the group header
   */
  public void setIsGroupHeader(boolean isGroupHeader) {
    // Unlike the other setters, this one has no change check and reapplies visibility on every
    // call.
    mIsGroupHeader = isGroupHeader;

    if (isGroupHeader) {
      // Leaves the child role before reading mIsExpanded. That call can reset the bottom margin,
      // which the branch below then overrides.
      setIsChildListItem(false);

      // If group header collapsed
      if (!mIsExpanded) {
        // A collapsed header shows the expand button and keeps its bottom margin.
        mExpandButtonLayout.setVisibility(View.VISIBLE);
        mBottomMargin.setVisibility(View.VISIBLE);
      } else {
        mExpandButtonLayout.setVisibility(View.GONE);
        mBottomMargin.setVisibility(View.GONE);
      }
    } else {
      mExpandButtonLayout.setVisibility(View.GONE);
      if (isChildListItem()) {
        mBottomMargin.setVisibility(View.GONE);
      } else {
        mBottomMargin.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Get whether or not this cell is collapsed/expanded. Always false for cells
   * that are not group headers
   * @return True if group header is expanded, else false
   */
  public boolean isExpanded() {
    return mIsExpanded;
  }

  /**
   * Sets whether or not this cell is expanded/collapsed. Only affects group header cells
   * @param isExpanded True if group is expanded, false if group is collapsed
   */
  public void setIsExpanded(boolean isExpanded) {
    // Ignored for cells that are not group headers and for unchanged values, so mark the header
    // before expanding it.
    if (!isGroupHeader() || mIsExpanded == isExpanded) {
      return;
    }

    mIsExpanded = isExpanded;

    if (isExpanded) {
      setIsChildListItem(false);
      mExpandButtonLayout.setVisibility(View.GONE);
      mBottomMargin.setVisibility(View.GONE);
    } else {
      mExpandButtonLayout.setVisibility(View.VISIBLE);
      mBottomMargin.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sets the "Show More" button text value, appropriately formatted based on
   * numChildren
   * 
   * @param numChildren
   *          The number of stories collapsed under this group
   */
  public void setShowMoreText(int numChildren) {
    String showMoreText = getSettings().getString(SETTING_SHOW_MORE_TEXT, DEFAULT_SHOW_MORE_TEXT);

    // The plural form is chosen by count. For example, with the default format and numChildren 3,
    // the text is "3 more " followed by the form for 3.
    String pluralText = getResources().getQuantityString(R.plurals.timelineStory, numChildren);

    mExpandButtonText.setText(String.format(showMoreText, numChildren, pluralText));
  }

  /**
   * Adds/Sets the OnTimelineTouchedListener to capture all timeline item touches
   * @param listener The listener to add
   * @return True if successful
   */
  public boolean setOnTimelineTouchedListener(OnTimelineTouchedListener listener) {
    // ArrayList allows duplicates, so a listener added twice is notified twice. remove drops only
    // one occurrence.
    return mTimelineTouchedListeners.add(listener);
  }

  /**
   * Removes the OnTimelineTouchedListener
   * @param listener The listener to remove
   * @return True if successful
   */
  public boolean removeOnTimelineTouchedListener(OnTimelineTouchedListener listener) {
    return mTimelineTouchedListeners.remove(listener);
  }

  protected void onExpand() {
    if (mTimelineTouchedListeners.size() > 0) {
      for (int i = 0; i < mTimelineTouchedListeners.size(); i++) {
      }
    }
  }

  protected void onCollapse() {
    if (mTimelineTouchedListeners.size() > 0) {
      for (int i = 0; i < mTimelineTouchedListeners.size(); i++) {
      }
    }
  }

  protected void onCellClick(ListCellContentView.PushState cellState) {
    // Only the None and Pushed states act. Any other push state ignores the click.
    if (mCellLayout.getPushState() == ListCellContentView.PushState.None) {
      // These types show row 2 in a dialog. The dispatch below still runs if a URI is set.
      if (getActionType() == FeedinatorActionType.OpenPushNotification || getActionType() == FeedinatorActionType.NoActionType) {
        MessageDialogFragment pushDialog = MessageDialogFragment.newInstance(mRow2View.getText().toString(), "OK");
        pushDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "TimelinePushNotificationDialogFragment");
      }
      if (!StringUtils.isNullOrEmpty(this.getDispatchUri())) {
        // Spaces are stripped before parsing. The first path segment must be a numeric dispatch
        // action, and a non-numeric one ends the click with no callback.
        Uri mUri = Uri.parse(this.getDispatchUri().replace(" ", ""));
        DispatchActions actionNumber;

        try {
          actionNumber = DispatchActions.fromInt(Integer.parseInt(mUri.getPathSegments().get(0)));
        } catch (NumberFormatException e) {
          return;
        }

        switch (actionNumber) {
          case OpenStoryView:
            // Append the encoded json object to the Uri
            String uri = this.getDispatchUri();
            try {
              // Every "}" in the URI gets the object field, so the URI is expected to hold one
              // JSON object. URL-encoding turns the embedded JSON's quotes and braces into %XX
              // escapes, so they cannot close the outer string.
              uri = uri.replace("}", ",\"object\":\"" + URLEncoder.encode(getJsonObject(), "UTF-8") + "\"}");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }

            // Return edited Uri value to listener
            if (mTimelineTouchedListeners.size() > 0)
              for (int i = 0; i < mTimelineTouchedListeners.size(); i++) {
                mTimelineTouchedListeners.get(i).onCellClicked(uri);
              }
            break;
          default:
            if (mTimelineTouchedListeners.size() > 0) {
              for (int i = 0; i < mTimelineTouchedListeners.size(); i++) {
                mTimelineTouchedListeners.get(i).onCellClicked(getDispatchUri());
              }
            }
            break;
        }
      }
    } else if (mCellLayout.getPushState() == ListCellContentView.PushState.Pushed) {
      // The Pushed state builds a share request instead of dispatching the cell's own URI.
      StringBuilder sb = new StringBuilder();
      sb.append("content://com.obvavia.APP_NAME/22");

      sb.append("?json={\"message\":\"");
      StringBuilder msg = new StringBuilder();
      switch (getActionType()) {
        case OpenEvent:
          msg.append(getSettings().getString("EventSocialCaption", ""));
          break;
        case OpenSlideshow:
        case OpenStoryView:
        case OpenURL:
        case OpenVideo:
          // The link is preferred; the title is used only when there is no link.
          if (getLink().length() > 0) {
            msg.append(this.getLink());
          } else if (mRow1View != null) {
            msg.append(mRow1View.getText().toString());
          }
          break;
        case NoActionType:
        case OpenPushNotification:
          if (mRow2View != null) {
            msg.append(mRow2View.getText().toString());
          }
        default:
          break;
      }
      // quote escapes the message and wraps it in quotes. The wrapper is cut because the literal
      // was already opened above. For example, He said "hi" becomes He said \"hi\".
      String quoted = JSONObject.quote(msg.toString());
      sb.append(quoted.substring(1, quoted.length() - 1));
      sb.append("\",\"custom1\":\"\",\"custom2\":\"\",\"custom3\":\"\",\"custom4\":\"\",\"custom5\":\"\"}");

      if (mTimelineTouchedListeners.size() > 0) {
        for (int i = 0; i < mTimelineTouchedListeners.size(); i++) {
          mTimelineTouchedListeners.get(i).onCellClicked(sb.toString());
        }
      }
    }
  }

  /*
   * 
   * Public Interfaces
   */

  /**
   * Interface that defines listener for whenever the timeline receives touch
   * events
   */
  public interface OnTimelineTouchedListener {

    /**
     * Occurs whenever the timeline receives a click event
     * 
     * @param uri
     *          The Uri for the clicked timeline cell
     */
    abstract void onCellClicked(String uri);
  }
}
