/*
 * Timeline feed cell built on ListCellView with the Feeds data type.
 * populateImageAndInfo(JsonNode) fills the title, content, image, date and dispatch URI from a
 * feed item's JSON object, while the cursor overload only prints a stack trace. enableDate looks
 * up the date view lazily, and setDateInfo and setDateVisibility do nothing until it has been
 * called.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.DateTimeUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.util.Date;

import org.codehaus.jackson.JsonNode;

public class ListCellFeedinatorView extends ListCellView{
    

    protected static final String SKIN_TIMELINE_ARROW = "pointer_timeline.png";
    protected static final String SETTING_TIME_LINE_COLOR = "TimelineLineColor";
    protected static final String DEFAULT_TIME_LINE_COLOR = "FF000000";
    
	protected ImageView mCellTimelineArrow;
    protected View mLineTopHalfView;
    protected View mLineBottomHalfView;
    protected View mLinePointView;
    protected View mLineLayoutView;
    protected View mLineTopMarginView;
    protected View mLineBottomMarginView;
    protected TextView mDateView;
    protected View mTopMargin;
    protected View mBottomMargin;
    protected View mLineExpandButton;
    protected View mLineCollapseButton;
    protected ViewGroup mExpandButtonLayout;
    protected ViewGroup mCollapseButtonLayout;
    protected int mGroupPosition;
    protected int mTimelineColor;
    
    protected boolean mIsChildListItem = false;
    protected boolean mIsLastChildInGroup = false;
    protected boolean mIsFirstOnTimeline = false;
    protected boolean mIsGroupHeader = false;
    protected boolean mIsExpanded = false;
		
    public ListCellFeedinatorView(Context context, SeedPreferences settings, String skinPath) {
        super(context, settings, skinPath, DataType.Feeds, 0);
    }
    
    protected void onLayoutInflated(){
    	super.onLayoutInflated();
    }
    
    @Override
    public void populateImageAndInfo(Cursor cursor){
        // Nothing is thrown: the stack trace is printed and the cell is left unchanged.
        Exception e = new Exception("Timeline cells are populated by json object, not a cursor.");
    	e.printStackTrace();
    }
        
    public void populateImageAndInfo(JsonNode node){
    	
    	//The node must be an object
    	if(node != null && node.isObject()){
	    	// If Title, Content, ProfileImageURL or CreationDate is missing, get returns null and
	    	// the resulting exception is printed below. Rows set before the failure keep their
	    	// values.
	    	try{
	    		String title = node.get("Title").getValueAsText();
	    		String content = node.get("Content").getValueAsText();
	            setRow1Info(title);
	            setRow2Info(content);
	            
	            
	        	// The first ImageList entry is preferred; the profile image is used when the list
	        	// is absent or empty.
	        	if(node.has("ImageList") && node.get("ImageList").size() > 0){
	    			setImage((node.get("ImageList").get(0).getValueAsText()));
	            }
	        	else
	        	{
	    			setImage(node.get("ProfileImageURL").getValueAsText());
	        	}
	        	
	            // CreationDate is in seconds, so it is multiplied by 1000 to get the milliseconds
	            // Date expects.
	            Date pd =  new Date(node.get("CreationDate").getValueAsLong() * 1000);
	            setDateInfo(DateTimeUtils.getDisplayDate(pd));
	            
	            // URI is optional; without it the dispatch URI is left as it was.
	            if(node.has("URI"))
	            	setDispatchUri(node.get("URI").getValueAsText());
	        } 
	        catch(Exception e){
	        	e.printStackTrace();
	        }
    	}
    }
        
    @Override
    protected CellLayoutType getCellLayoutType(){
        return CellLayoutType.Feedinator;
    }
    
    public void enableDate(){
    	// Only the first call finds the view in mCellLayout and colors it from the CellTextColor
    	// setting.
    	if(mDateView == null){
			mDateView = (TextView)mCellLayout.findViewById(R.id.list_item_date);
			mDateView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("CellTextColor", "FF40FF00")));
    	}
    }
    
    public void setDateVisibility(int visibility)
    {
    	if(mDateView != null)
    	{
    		mDateView.setVisibility(visibility);
    	}
    }

    public void setDateInfo(String date){
        if(mDateView != null)
        	mDateView.setText(date);
    }
}
