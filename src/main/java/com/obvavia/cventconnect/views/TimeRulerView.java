/*
 * Draws a vertical column of hour labels, one row of mHourHeight pixels per hour between a start
 * and an end hour. It also maps a timestamp to a pixel offset within that column, so other views
 * can line items up with it. Settings come from XML attributes or setters, and setStartStopHour
 * also picks ascending or descending order and redraws. onMeasure, onDraw and
 * getTimeVerticalOffset each derive rows from the same hour range and order, so they stay
 * consistent only if those settings are changed together.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.obvavia.cventconnect.R;

import java.util.TimeZone;

public class TimeRulerView extends View {
	private Context mContext;
	private String mSkinPath;

	/**
	 * Defaults in pixels, used when the layout gives no matching attribute.
	 */
	private int mHeaderWidth = 70;
	private int mHourHeight = 120;
    private boolean mHorizontalDivider = true;
    private int mLabelTextSize = 20;
    private int mLabelPaddingLeft = 8;    
    private int mLabelColor = Color.BLACK;
    private int mDividerColor = Color.GRAY;
    
    private int mStartHour = 0;
    private int mEndHour = 23;
    /**
     * Zone ID used only by getTimeVerticalOffset to read the hour and minute of a timestamp; it
     * defaults to the device zone.
     */
    private String mTimeZone = TimeZone.getDefault().getID();
    /**
     * When true, rows run from mStartHour downward; when false, they count back from mEndHour.
     * Only setStartStopHour sets it, so an inflated view draws descending until that is called.
     */
    private boolean mSortAsc;
    
    private Paint mDividerPaint = new Paint();
    private Paint mLabelPaint = new Paint();
    private Paint mBackgroundPaint = new Paint();    
    
    /**
     * The shorter constructors delegate to the three-argument one, which reads the styled
     * attributes.
     */
    public TimeRulerView(Context context) {
        this(context, null);
        mContext = context;
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        
        // Each attribute falls back to the current field value, so the defaults above apply
        // wherever the layout omits it; the TypedArray is recycled once all values are read.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TimeRulerView, defStyle, 0);

        mHeaderWidth = a.getDimensionPixelSize(R.styleable.TimeRulerView_headerWidth,
        		mHeaderWidth);
        mHourHeight = a.getDimensionPixelSize(R.styleable.TimeRulerView_hourHeight,
        		mHourHeight);        
        mHorizontalDivider = a.getBoolean(R.styleable.TimeRulerView_horizontalDivider,
        		mHorizontalDivider);
        mLabelTextSize = a.getDimensionPixelSize(R.styleable.TimeRulerView_labelTextSize,
        		mLabelTextSize);                  
        mLabelPaddingLeft = a.getDimensionPixelSize(R.styleable.TimeRulerView_labelPaddingLeft,
        		mLabelPaddingLeft);
        mLabelColor = a.getColor(R.styleable.TimeRulerView_labelColor,
        		mLabelColor);
        mDividerColor = a.getColor(R.styleable.TimeRulerView_dividerColor,
        		mDividerColor);
        mStartHour = a.getInt(R.styleable.TimeRulerView_startHour,
        		mStartHour);
        mEndHour = a.getInt(R.styleable.TimeRulerView_endHour,
        		mEndHour);        
        a.recycle();        
    }  
    
    /**
     * Hours are 0 to 23. A start greater than the stop means the range wraps past midnight.
     */
    public void setStartStopHour(int start, int stop, boolean sortAsc){
    	mStartHour = start;
    	mEndHour = stop;
    	mSortAsc = sortAsc;
    	invalidate();
    }
    
    /**
     * Affects only later calls to getTimeVerticalOffset; nothing is redrawn.
     */
    public void setTimeZone(String timeZone){
    	mTimeZone = timeZone;
    }
    
    /**
     * Returns the pixel distance from the top of the ruler to the given instant, at mHourHeight
     * pixels per hour. Example: ascending from 8 with 120px rows, 9:30 gives (9-8)*60+30 = 90
     * minutes, so 120*90/60 = 180.
     */
    public int getTimeVerticalOffset(long timeMillis){
    	int position = 0;
    	Time t = new Time(mTimeZone);
    	t.set(timeMillis); 	
    	
    	if(mSortAsc){
			int totalMin = (t.hour - mStartHour) * 60 + t.minute; 
			// In a range that wraps midnight, hours before the start belong to the next day. With
			// start 22, 1:15 gives -1245 + 1440 = 195 minutes, which is 390px at 120px per hour.
			if(mEndHour < mStartHour && t.hour < mStartHour)
				totalMin += 24 * 60;
			position = mHourHeight * totalMin / 60;			
		} else {
			// Descending counts back from mEndHour: with end 17, 15:30 gives 2*60-30 = 90 minutes,
			// which is 180px.
			int totalMin = (mEndHour - t.hour) * 60 - t.minute; 
			if(mEndHour < mStartHour && t.hour > mEndHour)
				totalMin += 24 * 60;
			position = mHourHeight * totalMin / 60;
		}
    	
    	return position;
    }
    
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
    	// Ascending includes both ends, so 8 to 17 gives 10 rows, and descending gives one fewer
    	// (9). A wrapped range adds 24, so 22 to 2 ascending gives 24-22+2+1 = 5.
    	int hours = 0;
    	if(mEndHour >= mStartHour)
    		if(mSortAsc)
    			hours = mEndHour - mStartHour + 1;
    		else
    			hours = mEndHour - mStartHour;
    	else
    		if(mSortAsc)
    			hours = 24 - mStartHour + mEndHour + 1;
    		else
    			hours = 24 - mStartHour + mEndHour;    	
    	
    	final int desiredWidth = mHeaderWidth;
    	final int desiredHeight = mHourHeight * hours; 
    	// resolveSize keeps the header width and the total row height unless the parent's spec
    	// limits or fixes them.
    	int width = resolveSize(desiredWidth, widthMeasureSpec);
		int height = resolveSize(desiredHeight, heightMeasureSpec);
		
    	setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	final int hourHeight = mHourHeight;
    	
    	Paint dividerPaint = mDividerPaint;
    	dividerPaint.setColor(mDividerColor);
    	dividerPaint.setStyle(Paint.Style.FILL);
    	
    	Paint labelPaint = mLabelPaint;
    	labelPaint.setColor(mLabelColor);
    	labelPaint.setTextSize(mLabelTextSize);
    	labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	labelPaint.setAntiAlias(true);
    	
    	Paint backgroundPaint = mBackgroundPaint;
    	
    	int divHeight = labelPaint.getFontMetricsInt().ascent;
    	divHeight = Math.abs(divHeight);    	
    	int textVerticalOffset = 0;
    	
    	// The baseline sits just below a row's top when ascending and just above its bottom when
    	// descending, so each label lines up with the boundary where its hour begins.
    	if(mSortAsc)
    		textVerticalOffset = mLabelTextSize + 2;
    	else
    		textVerticalOffset = hourHeight - mLabelTextSize - 2;
    	
    	final int mWidth = getRight();    	
    	// Same row count as onMeasure; the two must match for the rows to fill the measured
    	// height.
    	int hours;
    	if(mEndHour >= mStartHour)
    		if(mSortAsc)
    			hours = mEndHour - mStartHour + 1;
    		else
    			hours = mEndHour - mStartHour;
    	else
    		if(mSortAsc)
    			hours = 24 - mStartHour + mEndHour + 1;
    		else
    			hours = 24 - mStartHour + mEndHour;
    	
    	// The skin image is decoded on every draw from mSkinPath, a format pattern that receives
    	// the file name and must be set before the first draw. If decoding returns null, the rows
    	// are drawn without a background.
    	final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];
		final Bitmap backgroundBitmap = BitmapFactory.decodeFile(String.format(mSkinPath,"hor_yaxis.png"), opts);
    	
    	// Render the background and divider line of each hour
    	for (int i = 0; i < hours; i++) {    		
    		final int dividerTop = hourHeight * i;    	
    		
    		final int divBottom = hourHeight * (i+1);
    		// Each row gets the background scaled into a header-wide rectangle.
    		final Rect backgroundRect = new Rect(0, dividerTop, mHeaderWidth, divBottom);    		
    		if(backgroundBitmap != null)
    			canvas.drawBitmap(backgroundBitmap, null, backgroundRect, backgroundPaint);

    		if(mHorizontalDivider) {
    			// Each divider runs along the top of its row, out to getRight().
    			canvas.drawLine(0, dividerTop, mWidth, dividerTop, dividerPaint);
    		}
    		
    		// Draw time label
    		int hour;    		
    		// Descending labels count back from mEndHour, and negative results wrap by 24: with
    		// end 2, row 3 gives 2-(3+1) = -2, which becomes 22.
    		if(mSortAsc)
    			hour = mStartHour + i;
    		else
    			hour = mEndHour - (i + 1);
    		if(hour < 0)
    			hour += 24;
    		    		
    		final String time;   		
    		
    		// Ascending wrapped ranges can pass 23: start 22, row 3 gives 25, printed as 1am.
    		// Likewise 13 becomes 1pm, and 0 or 24 becomes 12am.
    		if(hour == 0 || hour == 24)
    			time = "12am";
    		else if (hour <= 11)
    			time = hour + "am";
    		else if (hour == 12)
    			time = "12pm";
    		else if (hour > 24)
    			time = ((hour - 24) + "am");
    		else
    			time = ((hour - 12) + "pm");
    			
        	float timeWidth = labelPaint.measureText(time);
        	
        	// Labels are right-aligned, ending mLabelPaddingLeft pixels before the header's right
        	// edge.
        	canvas.drawText(time, 0, time.length(), 
            		mHeaderWidth - timeWidth - mLabelPaddingLeft,
            		(int) (dividerTop + textVerticalOffset), labelPaint);
    	}   	
    }   
    
    
    public String getSkinPath() {
		return mSkinPath;
	}

	public void setSkinPath(String skinPath) {
		mSkinPath = skinPath;
	}

	public int getHeaderWidth() {
		return mHeaderWidth;
	}

	/**
	 * These setters store values without calling invalidate(), so a change shows only after the
	 * next layout or draw.
	 */
	public void setHeaderWidth(int headerWidth) {
		this.mHeaderWidth = headerWidth;
	}

	public void setHourHeight(int hourHeight) {
		this.mHourHeight = hourHeight;
	}

	public void setHorizontalDivider(boolean horizontalDivider) {
		this.mHorizontalDivider = horizontalDivider;
	}

	public void setLabelTextSize(int labelTextSize) {
		this.mLabelTextSize = labelTextSize;
	}

	public void setLabelPaddingLeft(int labelPaddingLeft) {
		this.mLabelPaddingLeft = labelPaddingLeft;
	}
	
	public void setLabelColor(int labelColor) {
		this.mLabelColor = labelColor;
	}

	public void setDividerColor(int dividerColor) {
		this.mDividerColor = dividerColor;
	}
	
	public void setStartHour(int hour){
		this.mStartHour = hour;
	}
	
	public int getStartHour(){
		return mStartHour;
	}
	
	public void setEndHour(int hour){
		this.mEndHour = hour;
	}

	public int getEndHour(){
		return mEndHour;
	}	
}
