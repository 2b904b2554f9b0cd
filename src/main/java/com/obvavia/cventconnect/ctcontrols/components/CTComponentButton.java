/*
 * A skinned button made of a horizontal container holding one bold TextView. Its background image
 * and text color come from the selected skin's preferences. The constructors funnel into one base
 * constructor, which picks layout params from the weight and the XLayoutAttribute and then loads
 * an instance-specific background image. The overridden setBackgroundDrawable sets the view's
 * height from the drawable's bounds. A touch listener tints the background gray while it is
 * pressed and clears the tint on release, on cancel, or when the finger moves outside the button's
 * rectangle.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTComponentButton extends CTContainerHorizontal {	
	
	private TextView mButtonText;
	/**
	 * SRC_ATOP paints the tint color only over the opaque pixels of the background image.
	 */
	private PorterDuff.Mode mPortMode = PorterDuff.Mode.SRC_ATOP;
	private ICTParentContainer mParentContainer;
	private Drawable mIconDrawable;
	/**
	 * The button's bounds in parent coordinates, captured on ACTION_DOWN and tested on each
	 * ACTION_MOVE.
	 */
	private Rect mRect;
	/**
	 * Cleared when a move leaves mRect, so the later ACTION_UP does not re-clear a tint that
	 * keyCancelled already removed.
	 */
	private boolean mInBounds;
	private SeedPreferences mSettings;
	/**
	 * Side padding in unscaled units, converted with SeedUtils.getScaledPixels when it is applied.
	 */
	private int mButtonSidePadding = 20;
	private Context mContext;
			
	/**===========================================================
	 * Constructors
	 ===========================================================*/
	
	/**
	 * Call this constructor with the default layout padding to match the
	 * typical button in a skin
	 * @param context
	 * @param parent
	 */
	public CTComponentButton(Context context, ICTParentContainer parent) {
		// Chain of defaults: this form means Padding layout with weight 0, that is full width with
		// side margins.
		this(context, parent, XLayoutAttribute.Padding);		
	}
	
	/**
	 * Call this constructor with only one child and you want its position to 
	 * be centered in the parent.
	 * 
	 * @param context
	 * @param parent
	 * @param xLayoutAtt
	 */
	public CTComponentButton(Context context, ICTParentContainer parent, XLayoutAttribute xLayoutAtt) {
		this(context, parent, xLayoutAtt, 0);		
	}
	
	/**
	 * Call this constructor with multiple children and you want each child to fit
	 * and scale based upon the weight value, and centered in each parent space
	 * 
	 * @param context
	 * @param parent
	 * @param weight
	 */
	public CTComponentButton(Context context, ICTParentContainer parent, int weight) {
		this(context, parent, XLayoutAttribute.Padding, weight);		
	}
	
	/**
	 * Base constructor; call to create default button or override parent class for like-items
	 * 
	 * @param context
	 * @param xLayoutAtt
	 */
	public CTComponentButton(Context context, ICTParentContainer parent, XLayoutAttribute xLayoutAtt, int weight) {
		super(context, parent);		
		this.setClickable(true);
		// The listener registered here only runs on touches, so it can be installed before the
		// fields below are assigned.
		registerListeners();
		
		mParentContainer = parent;
		mContext = context;
		mSettings = SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context));
					
		mButtonText = new TextView(context);
		LinearLayout.LayoutParams lp;
			
		// A positive weight gives zero width plus that weight, so a LinearLayout parent splits its
		// space by weight; for example, two buttons of weight 1 each take half. A weight of 0 or
		// less means match-parent width.
		if (weight > 0)
			lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		else
			lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Center replaces the params chosen above, so any weight is ignored and the button wraps
		// its content.
		if (xLayoutAtt == XLayoutAttribute.Center)
			lp = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Only Padding adds margins: the parent's child margin, scaled, on both sides. Center and
		// other values get none.
		if (xLayoutAtt == XLayoutAttribute.Padding)
			lp.setMargins(SeedUtils.getScaledPixels(mParentContainer.getXMarginForChildren(), context), 0, SeedUtils.getScaledPixels(mParentContainer.getXMarginForChildren(), context), 0);		
						
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// The params must be attached before the background is set, because the overridden
		// setBackgroundDrawable only resizes when getLayoutParams() is non-null.
		this.setLayoutParams(lp);
		this.setGravity(Gravity.CENTER);
		// The image name embeds the selected instance id, giving button_<id>.png.
		this.setBackgroundDrawable(FileUtils.getDrawable(context, "button_" + Instance.getSelectedInstanceId(getSettings()) + ".png"));

		// The vertical padding is zero because the height comes from the background drawable's
		// bounds.
		this.setPadding(SeedUtils.getScaledPixels(mButtonSidePadding, context), 0, SeedUtils.getScaledPixels(mButtonSidePadding, context), 0);
		
		mButtonText.setTextSize(16);
		// Falls back to white ("#ffffff") when the skin defines no ButtonTextColor.
		mButtonText.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("ButtonTextColor", "#ffffff")));
		mButtonText.setTypeface(null, Typeface.BOLD);
		mButtonText.setGravity(Gravity.CENTER);
		this.addView(mButtonText);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		ViewGroup.LayoutParams lp = getLayoutParams();
		if(background != null && lp != null){
			// The height is taken from the drawable's bounds, not its intrinsic size, so a
			// drawable whose bounds were never set yields a height of 0.
			lp.height = background.getBounds().height();
			setLayoutParams(lp);
		}
	}
	
	/**===========================================================
	 * Touch Functionality
	 ===========================================================*/
	
	/*
	 * Button properties and interface events
	 */		
	private void registerListeners() {
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				int action = event.getAction();
				
				if(action == MotionEvent.ACTION_DOWN) {
					mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					mInBounds = true;
					keyDown();
				} else if(action == MotionEvent.ACTION_UP) {
					keyUp();
				} else if(action == MotionEvent.ACTION_CANCEL) {
					keyCancelled();
				} else if (action == MotionEvent.ACTION_MOVE) {					
					// Event coordinates are relative to the view, so they are shifted by left and
					// top to compare with mRect; for example, with the button at
					// (100,50)-(300,130), a touch at (250,10) maps to (350,60), which is outside,
					// so the tint is cancelled.
					if(!mRect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
						mInBounds = false;
						keyCancelled();
						// only do this if the action is MOVE and the 
						// location of the finger is OUTSIDE the bounds of the button.
					}
				}
				
				// Returning false lets the view's normal onTouchEvent run, so click listeners
				// still fire after the tint handling.
				return false;
			}
		});
	}
	
	private void keyDown() {
		if(getBackground() != null){
			getBackground().setColorFilter(getResources().getColor(R.color.selected_btn_gray), mPortMode);
		}
	}

	private void keyUp() {
		// A release after the finger left the button skips this, because keyCancelled already
		// cleared the tint.
		if(mInBounds && getBackground() != null) {
			
			getBackground().setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
		}
	}
	 
	private void keyCancelled() {
		if(getBackground() != null){
			getBackground().setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
		}
	}
	
	/*
	 * Class Set Methods
	 */
	
	public void setBackgroundDrawableByFilename(String fileName) {
		Drawable rootBackground = FileUtils.getDrawable(mContext, fileName);
		
		// The platform-level flag picks setBackground on newer APIs and the older
		// setBackgroundDrawable otherwise.
		if(AppConstants.SUPPORTS_JELLY_BEAN)
			setBackground(rootBackground);
		else
			setBackgroundDrawable(rootBackground);		
	}
	
	public void setButtonSidePadding(int padding) {
		mButtonSidePadding = padding;		
	}
	
	public void setIconDrawable(String imageName)
	{
		mIconDrawable = FileUtils.getDrawable(mContext, imageName);
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set
		// first from the scaled rect; the 10 in the next call is raw pixels, not scaled.
		Rect rect = SeedUtils.getScaledRectFromDrawable(mIconDrawable);
		mIconDrawable.setBounds(0, 0,rect.width(), rect.height()); 		
		mButtonText.setCompoundDrawables(mIconDrawable, null, null, null);
		mButtonText.setCompoundDrawablePadding(
				10);
	}
	
	public void setText(String text) {
		mButtonText.setText(text);
	}

	public void setText(SpannableString spanString) {
		mButtonText.setText(spanString);
	}
	
	/**
	 * unit is a TypedValue complex unit; the constructor's setTextSize(16) uses the default
	 * scaled-pixel unit.
	 */
	public void setTextSize(int unit, float size) {
		mButtonText.setTextSize(unit, size);
	}
	
	public void setTextColor(int color) {
		mButtonText.setTextColor(color);
	}
}
