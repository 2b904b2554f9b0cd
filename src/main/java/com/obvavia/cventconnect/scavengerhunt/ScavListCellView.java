/*
 * Renders one scavenger hunt task as a two-line list row with an image, a completion checkmark and
 * a numbered gutter. onLayoutInflated adds the checkmark at the right edge and keeps the text to
 * its left; populateImageAndInfo then fills the image, name, point value and checkmark from a
 * cursor row. onLayoutInflated has to run before any row is bound, because setCompleted uses the
 * checkmark view it creates.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.enums.CellLayoutType;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.ListCellContentView;
import com.obvavia.cventconnect.views.ListCellView;

public class ScavListCellView extends ListCellView {

	public static final String DB_COL_ID			= "_id";
	public static final String DB_COL_NAME			= "Name";
	public static final String DB_COL_POINT_VALUE	= "PointValue";
	public static final String DB_COL_IMAGE			= "Image";
	public static final String DB_COL_COMPLETED		= "Completed";
	
	/**
	 * View id given to the checkmark so the text container's LEFT_OF rule can refer to it; it must
	 * not clash with other ids in the same RelativeLayout.
	 */
	public static final int SCAV_CELL_CHECKMARK_ID = 1;
	
	private View mCheckmarkImage;
	private String mUnitText;
	private String mUnitsText;
	
	public ScavListCellView(Context context, SeedPreferences settings, String apiPath) {
		this(context, settings, apiPath, "", "");
	}
	
	/**
	 * Empty unit labels fall back to the default singular and plural string resources.
	 */
	public ScavListCellView(Context context, SeedPreferences settings, String apiPath, String unitText, String unitsText) {
		super(context, settings, apiPath, DataType.ScavengerHunt, 0);
		
		mUnitText = unitText;
		mUnitsText = unitsText;
		
		if ( TextUtils.isEmpty(mUnitText) ) {
			mUnitText = getResources().getString(R.string.scavhunt_default_point_unit);
		}
		
		if ( TextUtils.isEmpty(mUnitsText) ) {
			mUnitsText = getResources().getString(R.string.scavhunt_default_point_units);
		}
	}
	
	/**
	 * Copies the unit labels; the checkmark is created by onLayoutInflated, not copied.
	 */
	public ScavListCellView(ScavListCellView copy) {
		super(copy);
		mUnitText = copy.mUnitText;
		mUnitsText = copy.mUnitsText;
	}
	
	@Override
	protected void onLayoutInflated() {
		super.onLayoutInflated();
		mCheckmarkImage = new CTComponentIcon(getContext(), "ind_completed.png");
		mCheckmarkImage.setId(SCAV_CELL_CHECKMARK_ID);
		
		// Pins the checkmark to the right, vertically centered, with the same padding on both
		// sides.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCheckmarkImage.getLayoutParams());
		int margin = getResources().getDimensionPixelSize(R.dimen.scavhunt_checkmark_padding);
		params.setMargins(margin, 0, margin, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mCheckmarkImage.setLayoutParams(params);
		
		ListCellContentView container = (ListCellContentView)findViewById(R.id.list_item_cell_layout);
		container.addView(mCheckmarkImage);
		
		LinearLayout textContainer = (LinearLayout)findViewById(R.id.list_item_row_layout);
		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)textContainer.getLayoutParams();
		textParams.addRule(RelativeLayout.LEFT_OF, SCAV_CELL_CHECKMARK_ID);
		textContainer.setLayoutParams(textParams);
	}
	
	@Override
	public void populateImageAndInfo(Cursor cursor) {
		if (isImageEnabled()) {
			int imageIndex = cursor.getColumnIndex(DB_COL_IMAGE);
			if (imageIndex != -1) {
				String image = cursor.getString(imageIndex);
				if (TextUtils.isEmpty(image)) {
					setImagePlaceholder();
				} else {
					setImage(getImageDirectory() + image);
				}
			}
		}

		int row1index = cursor.getColumnIndex(DB_COL_NAME);
		if (row1index != -1) {
			setRow1Info(cursor.getString(row1index));
		} else {
			setRow1Info("");
		}
		
		int row2index = cursor.getColumnIndex(DB_COL_POINT_VALUE);
		if (row2index != -1) {
			int pointValue = cursor.getInt(row2index);
			setRow2Info(getPointValueText(pointValue));
		} else {
			setRow2Info("");
		}
		
		int completedIndex = cursor.getColumnIndex(DB_COL_COMPLETED);
		if (completedIndex != -1) {
			boolean completed = false;
			// Any positive value counts as completed; zero or negative hides the checkmark.
			if (cursor.getInt(completedIndex) > 0) {
				completed = true;
			}
			
			setCompleted(completed);
		} else {
			setCompleted(false);
		}
	}
	
	/**
	 * Only exactly 1 takes the singular label: 1 gives "1 " + mUnitText, while 0 or 5 give "0 " or
	 * "5 " + mUnitsText.
	 */
	protected String getPointValueText(int pointValue) {
		StringBuffer pointValueText = new StringBuffer();
		pointValueText.append(pointValue); 
		pointValueText.append(" ");
		
		if (pointValue == 1) {
			pointValueText.append(mUnitText);
		} else {
			pointValueText.append(mUnitsText);
		}
		
		return pointValueText.toString();
	}
	
	/**
	 * GONE rather than INVISIBLE, so an uncompleted row frees the checkmark's space for the text.
	 */
	protected void setCompleted(boolean completed) {
		if (completed) {
			mCheckmarkImage.setVisibility(View.VISIBLE);
		} else {
			mCheckmarkImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void enableGutter() {
		super.enableGutter();
		if (mGutterLine1View != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);	
			params.setMargins(0, 0, 0, 0);
			mGutterLine1View.setLayoutParams(params);
			mGutterLine1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			mGutterLine1View.setGravity(Gravity.CENTER);
			mGutterLine1View.setPadding(0, 0, 0, 0);
		}
		
		if (mGutterLine2View != null) {
			mGutterLine2View.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the given index as text in the gutter.
	 */
	protected void setGutterInfo(int index) {
		setGutterInfo(String.valueOf(index));
	}
	
	@Override
	protected CellLayoutType getCellLayoutType() {
		return CellLayoutType.Image_TwoLine;
	}
	
}
