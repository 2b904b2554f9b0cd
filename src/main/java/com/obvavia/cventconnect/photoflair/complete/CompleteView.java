/*
 * Builds a full-screen layout in code: a bottom toolbar of image buttons for share, gallery and
 * delete, a "Picture Saved!" label above it, and the photo in a white-padded frame. Images,
 * colours and the background come from the PhotoFlairInstance singleton. View-picture mode shows
 * the activity's selected image and leaves out the gallery button and the label. Otherwise it
 * shows the activity's current completed image. Button taps are passed to the
 * OnCompleteViewTouchListener, and the context must be a BasePhotoFlairActivity because it is cast
 * to one.
 */
package com.obvavia.cventconnect.photoflair.complete;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;
import com.obvavia.cventconnect.photoflair.controls.PfImageView;
import com.obvavia.cventconnect.photoflair.controls.PfScaledImageView;

public class CompleteView extends RelativeLayout {
	/**
	 * Toolbar buttons; mToGallery is always created but only added to the layout outside
	 * view-picture mode.
	 */
	PfImageView mSharePic;
	PfImageView mToGallery;
	PfImageView mDeletePic;
	TextView mPicSavedText;
	
	
	/**
	 * Must not be null, because it is unboxed in setBackgrounds.
	 */
	Boolean mViewPictureMode;
	private OnCompleteViewTouchListener mCallback;
	/**
	 * Cast to BasePhotoFlairActivity to fetch the bitmap to show.
	 */
	private Context mContext;
	
	/**
	 * Fills its parent; the callback and mode must be stored before initialize, which reads both.
	 */
	public CompleteView(Context context, OnCompleteViewTouchListener callback, Boolean viewPictureMode) {
		super(context);
		mContext = context;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		mCallback = callback;
		mViewPictureMode= viewPictureMode;
		initialize();
	}
	
	public void initialize() {
		getContext().getResources();
		// The background comes from the shared instance, and the children are built on top of it.
		this.setBackgroundDrawable(PhotoFlairInstance.getInstance()
				.getBackgroundImage());
		setBackgrounds();
		setupListeners();
		return;
	}
	
	/**
	 * Ids let RelativeLayout rules point at sibling views; the ABOVE rules refer to the toolbar
	 * and the label ids.
	 */
	private static final int SHARE_ID = 123456;
	private static final int DELETE_ID = 12345;
	private static final int WHITE_BORDER_ID = 1234568;
	private static final int TOOLBAR_ID = 1234567;
	private static final int RETURN_ID = 1234568;
	private static final int PICTURE_SAVED_ID = 1234569;
	private void setBackgrounds() {
		Resources res = getContext().getResources();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// create the toolbar
		LinearLayout toolbar = new LinearLayout(getContext());
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setGravity(Gravity.CENTER);
		// The toolbar is 60dp tall and pinned to the bottom; -1 is the value RelativeLayout uses
		// for a true rule.
		LayoutParams tblp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getDP(60));
		tblp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		toolbar.setId(TOOLBAR_ID);

		Drawable toolbarBackground = PhotoFlairInstance.getInstance()
				.getFooterImage();
		if (toolbarBackground != null) {
			if(toolbar!=null)
				toolbar.setBackgroundDrawable(toolbarBackground);
		
		}
		addView(toolbar, tblp);

		mSharePic = new PfImageView(this.getContext(), true);
		// Every button gets weight 1, so the buttons share the toolbar width equally: three
		// buttons in complete mode, two in view-picture mode.
		LinearLayout.LayoutParams splp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		BitmapDrawable mSharePicImage = PhotoFlairInstance.getInstance()
				.getShareButtonImage();
		mSharePic.setImageDrawable(mSharePicImage);
		mSharePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		toolbar.addView(mSharePic, splp);

		mToGallery = new PfImageView(this.getContext(), true);
		LinearLayout.LayoutParams rglp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		BitmapDrawable return2Gimage = PhotoFlairInstance.getInstance()
				.getGalleryButtonImage();
		mToGallery.setImageDrawable(return2Gimage);
		mToGallery.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The gallery button is added only outside view-picture mode, but its click listener is
		// still set in setupListeners.
		if(!mViewPictureMode)
		{
			toolbar.addView(mToGallery, rglp);
		}
		mDeletePic = new PfImageView(this.getContext(), true);
		LinearLayout.LayoutParams dplp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		BitmapDrawable mDeletePicImage = PhotoFlairInstance.getInstance()
				.getDeleteButtonImage();
		mDeletePic.setImageDrawable(mDeletePicImage);
		mDeletePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		toolbar.addView(mDeletePic, dplp);

		// create the Picture Saved textview
		mPicSavedText = new TextView(this.getContext());
		LayoutParams pslp = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 18dp above and below keeps the label clear of the toolbar and the photo.
		pslp.setMargins(0, getDP(18), 0, getDP(18));
		pslp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		pslp.addRule(RelativeLayout.ABOVE, toolbar.getId());
		mPicSavedText.setId(PICTURE_SAVED_ID);
		mPicSavedText.setPadding(getDP(10), getDP(10), getDP(10), getDP(10));
		mPicSavedText.setText("Picture Saved!");
		mPicSavedText.setTextColor(PhotoFlairInstance.getInstance()
				.getDescriptionTextColor());
		mPicSavedText.setBackgroundColor(PhotoFlairInstance.getInstance()
				.getDescriptionContainerColor());
		// The label is only shown after a new photo is completed, not when viewing an existing
		// one.
		if(!mViewPictureMode)
			addView(mPicSavedText, pslp);

		
		RelativeLayout completeHolder = new RelativeLayout(this.getContext());
		LayoutParams wilp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		wilp.addRule(RelativeLayout.ABOVE, toolbar.getId());
		PfScaledImageView completePhoto = new PfScaledImageView(this.getContext(), false);
		LayoutParams photoLP = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);

		photoLP.addRule(RelativeLayout.ABOVE, mPicSavedText.getId());
		completePhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		LinearLayout whiteBorderHolder = new LinearLayout(this.getContext());
		LayoutParams llBorderlp = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 25dp side margins keep the frame off the screen edges, and 4dp padding on a white
		// background draws the frame around the photo.
		llBorderlp.setMargins(getDP(25), 0, getDP(25), 0);
		llBorderlp.addRule(RelativeLayout.ABOVE, mPicSavedText.getId());
		llBorderlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		whiteBorderHolder.setBackgroundColor(Color.WHITE);
		whiteBorderHolder.setPadding(getDP(4), getDP(4), getDP(4), getDP(4));
		// View-picture mode nests the frame inside a holder placed above the toolbar. Complete
		// mode adds the frame straight to this layout, centred and above the label.
		if (mViewPictureMode) {
			
			BitmapDrawable completeDrawable = new BitmapDrawable(res,
			        ((BasePhotoFlairActivity) mContext).getSelectedImage());
			if (completeDrawable != null) {
				if (completePhoto != null)completePhoto.setImageBitmap(completeDrawable.getBitmap());
			}
			
			photoLP.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(completeHolder, wilp);
			completeHolder.addView(whiteBorderHolder, llBorderlp);
			whiteBorderHolder.addView(completePhoto, photoLP);
		}
		else {
			BitmapDrawable completeDrawable = new BitmapDrawable(res,
					((BasePhotoFlairActivity) mContext)
							.getCurrentCompletedImage());
	    
			if (completeDrawable != null) {
		    	if (completePhoto != null)completePhoto.setImageBitmap(completeDrawable.getBitmap());
		    }
			addView(whiteBorderHolder, llBorderlp);
			whiteBorderHolder.addView(completePhoto, photoLP);
		}
	}
	
	/**
	 * Each button forwards its tap only when a callback was supplied.
	 */
	private void setupListeners(){
		mSharePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onShareTouched();
				}
			}
		});
		mToGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onGalleryTouched();
				}
			}
		});
		mDeletePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onDeleteTouched();
				}
			}
		});
	}

	/**
	 * Converts dp to pixels and rounds to the nearest value; for example, 18dp at density 2.625
	 * gives 47.25 + 0.5 = 47.75, which truncates to 47.
	 */
	private int getDP(int desiredDP) {

		float scale = getContext().getResources().getDisplayMetrics().density;
		int dpSize = (int) (desiredDP * scale + 0.5f);
		return dpSize;

	}
	
	/**
	 * Implemented by the owning fragment; each method matches one toolbar button.
	 */
	public interface OnCompleteViewTouchListener {
		void onGalleryTouched();

		void onShareTouched();

		void onDeleteTouched();
	}
}
