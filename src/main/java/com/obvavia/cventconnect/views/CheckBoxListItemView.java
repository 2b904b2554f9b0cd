/*
 * A white list row with a label and an image that works either as a checkbox or as a three-state
 * radio button, and reports each click to a listener together with its id. The initialize overload
 * that is called picks the mode. The Boolean one wires a click handler that flips mIsChecked, and
 * the int one wires a handler that cycles mRadioState. Each then draws the image for the current
 * state. Both overloads look up the child views checkbox_image, item_name_textview and
 * divide_line, so the layout must already be inflated. A touch listener shades the background grey
 * while the row is pressed.
 */
package com.obvavia.cventconnect.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.models.FilterObject;
import com.obvavia.cventconnect.util.FileUtils;

public class CheckBoxListItemView extends RelativeLayout {
	// IMPORTANT!  Make sure to initialize new instances with initialize()
	
	private OnCheckboxListener mDelegate;
	private ImageView mCheckBoxImageView;
	private TextView mLabel;
	private String mSkinPath;
	private FilterObject mFilterObject;
	/**
	 * Radio mode only. It holds one of the three RADIO_STATE constants.
	 */
	private int mRadioState;
	private Rect mRect;
	private boolean mInBounds;
	
	// FEED EXCLUSIVE
	public static final int RADIO_STATE_ON = 1101;
	/**
	 * The third value, RADIO_STATE_INT, shows the "all" image. A click moves it to ON, and a click
	 * never returns to it.
	 */
	public static final int RADIO_STATE_OFF = 1102;
	public static final int RADIO_STATE_INT = 1103;
	
	private Integer mId;
	/**
	 * Checkbox mode only. It is unboxed in the click handler and in toggleCheckMark, so it must be
	 * non-null before either runs.
	 */
	private Boolean mIsChecked;
	private Context mContext;

	public CheckBoxListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setBackgroundColor(Color.WHITE);
	}

	public CheckBoxListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setBackgroundColor(Color.WHITE);
	}

	public CheckBoxListItemView(Context context) {
		super(context);
		mContext = context;
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Checkbox mode. The image is first set to the unchecked picture, and toggleCheckMark then
	 * replaces it to match isSelected.
	 */
	public void initialize(OnCheckboxListener delegate, Integer id, String skinPath, Boolean isSelected, String label, Boolean showDivideLines) {
		mDelegate = delegate;
		mId = id;
		mSkinPath = skinPath;
		mIsChecked = isSelected;
		mCheckBoxImageView = (ImageView) findViewById(R.id.checkbox_image);
		mLabel = (TextView) findViewById(R.id.item_name_textview);
		mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_off.png"));
		mLabel.setText(label);
		if (showDivideLines) {
			turnOnDivideLines();
		}
		registerListeners();
		toggleCheckMark();
	}

	/**
	 * Radio mode. The same lookups as the checkbox overload, but the image reflects radioState.
	 */
	public void initialize(OnCheckboxListener delegate, Integer id, String skinPath, int radioState, String label, Boolean showDivideLines) {
		mDelegate = delegate;
		mId = id;
		mSkinPath = skinPath;
		mRadioState = radioState;
		mCheckBoxImageView = (ImageView) findViewById(R.id.checkbox_image);
		mLabel = (TextView) findViewById(R.id.item_name_textview);
		mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_off.png"));
		mLabel.setText(label);
		if (showDivideLines) {
			turnOnDivideLines();
		}
		registerFeedListeners();
		toggleFeedRadioButton(radioState);
	}

	private void registerFeedListeners() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycle: INT goes to ON, OFF goes to ON, and ON goes to OFF. Any other value stays
				// unchanged.
				if (mRadioState == RADIO_STATE_INT) {
					setRadioState(RADIO_STATE_ON);
				} else if (mRadioState == RADIO_STATE_OFF) {
					setRadioState(RADIO_STATE_ON);
				} else if (mRadioState == RADIO_STATE_ON) {
					setRadioState(RADIO_STATE_OFF);
				}
				toggleFeedRadioButton(mRadioState);

				if (mDelegate != null) {
					// The delegate is called after the new state is stored and drawn, so it can
					// read the updated state from the view.
					mDelegate.checkboxClicked((CheckBoxListItemView) v, mId);
				}
			}
		});
		
		setTouchListener();
	}

	private void registerListeners() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsChecked) {
					setCheckedState(false);
				} else {
					setCheckedState(true);
				}

				toggleCheckMark();

				if (mDelegate != null) {
					mDelegate.checkboxClicked((CheckBoxListItemView) v, mId);
				}
			}
		});
		
		setTouchListener();
	}
	
	
	/**
	 * Returns false from onTouch, so the event still reaches the click listener and the row stays
	 * clickable.
	 */
	public void setTouchListener() {
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        int action = event.getAction();

		        if (action == MotionEvent.ACTION_DOWN) {
		        	// The rect is taken in the parent's coordinates, from the view's own bounds.
		        	mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		        	mInBounds = true;
		        	setBackgroundColor(Color.LTGRAY);
		        } else if (action == MotionEvent.ACTION_UP) {
		        	setBackgroundColor(Color.WHITE);
		        } else if (action == MotionEvent.ACTION_CANCEL) {
		            setBackgroundColor(Color.WHITE);
		        } else if (action == MotionEvent.ACTION_MOVE) {
		        	// Event coordinates are relative to the view, so the view's left and top are
		        	// added before the check. For a row at left 0 and top 200, a touch at y=50
		        	// tests the point (x, 250).
		        	if (!mRect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
		        		mInBounds  = false;
		        		setBackgroundColor(Color.WHITE);
		        	}
		        }
				
				return false;
			}
			
		});
	}

	/**
	 * A value outside the three constants leaves the image as it was, but the view is still
	 * invalidated.
	 */
	public void toggleFeedRadioButton(int switchType) {
		switch (switchType) {
		case RADIO_STATE_ON:
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_on.png"));
			break;
		case RADIO_STATE_OFF:
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_off.png"));
			break;
		case RADIO_STATE_INT:
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_all.png"));
			break;
		}
		invalidate();
	}

	public void toggleCheckMark() {
		if (!mIsChecked) {
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_off.png"));
		} else {
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_on.png"));
		}
		invalidate();
	}

	private void turnOnDivideLines() {
		findViewById(R.id.divide_line).setVisibility(View.VISIBLE); 
	}

	public void setFilterObject(FilterObject filterObject) {
		mFilterObject = filterObject;
	}

	public FilterObject getFilterObject() {
		return mFilterObject;
	}

	public Boolean isChecked() {
		return mIsChecked;
	}

	public void setCheckedState(Boolean state) {
		mIsChecked = state;
	}

	public int getRadioState() {
		return mRadioState;
	}

	public void setRadioState(int state) {
		mRadioState = state;
	}
	

	public String getLabel() {
		// Returns an empty string until initialize has found the label view.
		return mLabel != null ? mLabel.getText().toString() : "";
	}

	public void setLabel(String label) {
		if (mLabel != null) {
			mLabel.setText(label);
		}
	}

	public interface OnCheckboxListener {
		void checkboxClicked(CheckBoxListItemView checkBox, Integer id);
	}

}
