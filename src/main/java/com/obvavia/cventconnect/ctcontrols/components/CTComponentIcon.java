/*
 * An ImageView that loads a skin image by name and shows touch feedback through color filters. The
 * constructors funnel into one base constructor. It sets the select type, which decides
 * clickability and the touch listener, reads the skin settings, builds a skin path template and
 * layout params, and then loads the image, whose drawable bounds set the view size. Tap icons tint
 * gray while pressed. Toggle icons flip their own selected flag on an in-bounds release, swapping
 * to a toggle image if one is set or tinting gray otherwise. Clicks can launch a web URL or a
 * dispatch URI through URIRouter, with the target read from a view tag.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.StringUtils;

public class CTComponentIcon extends ImageView {
	private PorterDuff.Mode mPortMode = PorterDuff.Mode.SRC_ATOP;
	private Rect mRect;
	private boolean mInBounds;
	/**
	 * Set by setIconType only for Toggle with a non-empty name; setToggleImageName stores any
	 * value without that check.
	 */
	private String mToggleImageName;
	private String mImageName;
	private FragmentManager mFragmentManager;
	/**
	 * While true, the touch listener consumes every event with no tint and no onTouchEvent, so
	 * clicks do not fire.
	 */
	private boolean mIsDisabled;
	private IconSelectType mIconType;
	private SeedPreferences mSettings;
	private String mSkinPath;
	/**
	 * Backs the overridden isSelected/setSelected instead of View's own selected state.
	 */
	private boolean mSelected;

	public CTComponentIcon(Context context) {
		// Resolves to the (Context, String, IconSelectType) form with a null image and a null
		// type. A null type is not None, so the icon becomes clickable, but keyDown and keyUp
		// match neither Tap nor Toggle and show no tint.
		this(context, null, null);
	}
	
	public CTComponentIcon(Context context, String imageName)
	{
		this(context, null, imageName, XLayoutAttribute.Center, 0, IconSelectType.Tap);
	}
	
	public CTComponentIcon(Context context, ICTParentContainer parentContainer, String imageName, int weight)
	{
		this(context, parentContainer, imageName, XLayoutAttribute.Padding, weight, IconSelectType.Tap);		
	}
	
	public CTComponentIcon(Context context, String imageName, IconSelectType iconType)
	{
		this(context, null, imageName, XLayoutAttribute.Center, 0, iconType);
	}
	
	/**
	 * Default Constructor used to create instances via XML
	 * @param context
	 */
	public CTComponentIcon(Context context, AttributeSet attrs) {
		// The XML path skips all base setup: no listener, settings, skin path or layout params,
		// and mIconType stays null.
		super(context, attrs);
	}
	
	public CTComponentIcon(Context context, ICTParentContainer parentContainer, String imageName, XLayoutAttribute xLayoutAtt, int weight, IconSelectType iconType)
	{
		this(context, parentContainer, imageName, null, xLayoutAtt, weight, iconType);
	}
	
	/**
	 * Base constructor
	 * 
	 * @param context
	 * @param parentContainer
	 * @param imageName
	 * @param weight
	 */
	public CTComponentIcon(Context context, ICTParentContainer parentContainer, String imageName, String toggleImageName, XLayoutAttribute xLayoutAtt, int weight, IconSelectType iconType)
	{
		super(context);		
		this.setIconType(iconType, toggleImageName);
		
		String skin = SeedPreferences.getSelectedSkin(context);
		setSettings(SeedPreferences.getSettings(context, skin));
		mSkinPath = String.format("%1$s/%2$s/%3$s", FileUtils.getCacheDirectory(context, "skins", false, true).getPath(), skin, "%1$s");
		
		android.widget.LinearLayout.LayoutParams lp;
		
			// Same weight rule as CTComponentButton: a positive weight gives zero width plus that
			// weight, otherwise the icon wraps its content.
			if (weight > 0)
			lp = new android.widget.LinearLayout.LayoutParams(
					0, 
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
					weight);
		else
			lp = new android.widget.LinearLayout.LayoutParams( 
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		
	
		
		lp.gravity = Gravity.CENTER;
		
		// The margins here are raw pixels, not scaled, and need a parent; the constructors without
		// a parent pass Center, so they get none.
		if (xLayoutAtt == XLayoutAttribute.Padding && parentContainer != null)
			lp.setMargins(parentContainer.getXMarginForChildren(), 0, parentContainer.getXMarginForChildren(), 0);
		
		setLayoutParams(lp);
				
		// The image is loaded last so the setImageDrawable override finds layout params and sizes
		// the view to the drawable.
		setImageName(imageName);
	}
	
	public void setIconType(IconSelectType iconType)
	{
		this.setIconType(iconType, null);
	}
	
	public void setIconType(IconSelectType iconType, String toggleImageName)
	{
		mIconType = iconType;
		
		// A null type also takes this branch, because only None disables clicking.
		if (iconType != IconSelectType.None)
		{
			setClickable(true);
			// Each call installs a new touch listener, replacing the previous one.
			registerListeners();
			
			if (iconType == IconSelectType.Toggle && !StringUtils.isNullOrEmpty(toggleImageName))
				mToggleImageName = toggleImageName;
		}
		else 
		{
			setClickable(false);
			setOnTouchListener(null);
			mToggleImageName = null;
		}
	}
	
	public void setImageName(String imageName)
	{
		this.setImageName(imageName, null);
	}
	
	public void setImageName(String imageName, String path)
	{
		mImageName = imageName;
		
		// A null name is stored but keeps the current drawable on screen.
		if (mImageName != null)
		{
			setImageDrawable(FileUtils.getDrawable(this.getContext(), imageName, path));
		}
	}
	
	public void setToggleImageName(String toggleImageName)
	{
		mToggleImageName = toggleImageName;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// The view takes the drawable's bounds; for example, bounds of 48x32 give lp 48 wide and
		// 32 high. A null drawable keeps the old size, but the params are still reapplied.
		if(drawable != null && lp != null){
			lp.height = drawable.getBounds().height();
			lp.width = drawable.getBounds().width();			
		}
		if (lp != null)
			setLayoutParams(lp);
		super.setImageDrawable(drawable);
	}
	
	public void setWebUrl(String url)
	{
		// The URL lives in a view tag that the listener reads at click time; getContext() must be
		// an Activity because of the cast.
		this.setTag(R.id.ct_web_url_tag_key, url);
		
		this.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				PropertyBag propertyBag = new PropertyBag();
				propertyBag.putStringByKey("url", (String)v.getTag(R.id.ct_web_url_tag_key));
				URIRouter.launchClassByActionNumber((Activity)getContext(), getContext(), getSettings(), null, null, DispatchActions.OpenURL, propertyBag);
			}
		});	
	}
	
	public void setDispatchUri(String uri, FragmentManager fragmentManager)
	{
		// Stored in a field, so the last call's fragment manager is used for every later click.
		mFragmentManager = fragmentManager;
		
		this.setTag(R.id.ct_dispatch_uri_tag_key, uri);
		
		this.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				URIRouter.launchClassByUri((Activity) getContext(), getContext(), getSettings(), mFragmentManager, null, (String) v.getTag(R.id.ct_dispatch_uri_tag_key));
			}
		});		
	}
	
	protected void setSettings(SeedPreferences settings)
		{ mSettings = settings; }
	
	protected SeedPreferences getSettings()
		{ return mSettings; }
	
	private String getSkinPath()
		{ return mSkinPath; }
	
	/**===========================================================
	 * Touch Functionality
	 ===========================================================*/
	
	private void registerListeners() {
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (!mIsDisabled)
				{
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
						// Same bounds test as the button: event coordinates offset by left and
						// top, checked against the rect saved on down.
						if(!mRect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
							mInBounds = false;
							keyCancelled();
							// only do this if the action is MOVE and the 
							// location of the finger is OUTSIDE the bounds of the button.
						}
					}
					
					// Delegates to ImageView's onTouchEvent so click listeners fire, and returns
					// its result.
					return onTouchEvent(event);
				}						
				
				return true;
			}
		});
	}
	
	private void keyDown() {
		// A None or null type gets no pressed tint.
		if(mIconType == IconSelectType.Tap)
			setColorFilter(getResources().getColor(R.color.selected_btn_gray), mPortMode);
		else if (mIconType == IconSelectType.Toggle)
			setColorFilter(getResources().getColor(R.color.pressed_btn_gray), mPortMode);		
	}

	private void keyUp() {
		
		// Releasing outside the bounds leaves a Toggle unchanged.
		if(mInBounds) {
			if(mIconType == IconSelectType.Tap)
				setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
			else if (mIconType == IconSelectType.Toggle)
				toggleButton();
		}
	}
	 
	private void keyCancelled() {
		if(mIconType == IconSelectType.Tap)
			setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
		else if (mIconType == IconSelectType.Toggle)
		{
			// On cancel, a Toggle restores the tint for its current state: a selected icon stays
			// gray unless a toggle image already shows the selection.
			if (isSelected())
			{
				if (!StringUtils.isNullOrEmpty(mToggleImageName))
					setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
				else
					setColorFilter(getResources().getColor(R.color.selected_btn_gray), mPortMode);
			}
			else
				setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
		}
	}
	
	public void toggleButton()
	{		
		// Deselecting clears the tint and, when a toggle image exists, reloads the base
		// mImageName.
		if(mSelected){
			setSelected(false);	
			
			setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
			if (mIconType == IconSelectType.Toggle && !StringUtils.isNullOrEmpty(mToggleImageName))
			{				
				this.setImageDrawable(FileUtils.getDrawable(this.getContext(), mImageName));					
			}			
		}
		else {			
			this.setSelected(true);				
			
			// With a toggle image the swapped image marks selection and the tint stays clear;
			// without one, a gray tint marks it.
			if (mIconType == IconSelectType.Toggle && !StringUtils.isNullOrEmpty(mToggleImageName))
			{
				setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
				this.setImageDrawable(FileUtils.getDrawable(this.getContext(), mToggleImageName));										
			}
			else				
				setColorFilter(getResources().getColor(R.color.selected_btn_gray), mPortMode);
			
		}
	}
	
	@Override
	public boolean isSelected(){
		return mSelected;
	}
	
	@Override
	public void setSelected(boolean selected){
		mSelected = selected;
	}
	
	public void setDisabledState(boolean disable)
	{
		mIsDisabled = disable;
		
		// Disabling tints the icon white; re-enabling clears the filter to transparent.
		if (disable)
			setColorFilter(getResources().getColor(R.color.disabled_btn_white), mPortMode);
		else
			setColorFilter(getResources().getColor(R.color.transparent), mPortMode);
	}
	
	public boolean isDisabled()
		{ return mIsDisabled; }
	
	public enum IconSelectType
	{
		None,Tap,Toggle;
	}
}
