package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.modals.CTModal;

/**
 * BaseCTContainerOverlay that is used as a translucent layer over the entire screen. This is used
 * primarily when the frame needs to be grayed-out while a prompt is displayed.
 * 
 */
public class CTContainerOverlay extends LinearLayout implements ICTParentContainer {

	protected int mDefaultOverlayPadding = 40;

	/**
	 * Field initializers run in order, so this starts at 40.
	 */
	protected int mXPaddingForChildren = mDefaultOverlayPadding;

	private ViewGroup mParentView;
	private CTContainerClear mBaseView;
	private CTModal mModal;

	//The custom background color of the overlay view.
	private int mBackgroundColor = Color.parseColor("#E632373A");

	//Whether or not the overlay view is clickable once shown.
	private boolean mCancellable;

	/**
	 * show() and dismiss() add and remove this view through parent, so only overlays built with a
	 * non-null parent here can use them.
	 */
	public CTContainerOverlay(Context context, boolean cancellable, ViewGroup parent) {
		super(context);

		mParentView = parent;

		mBaseView = new CTContainerClear(context);
		mBaseView.setTopPadding(mDefaultOverlayPadding);
		mBaseView.setBottomPadding(mDefaultOverlayPadding);
		mBaseView.setXPaddingForChildren(mDefaultOverlayPadding);
		mBaseView.setTopMargin(0);
		// init() runs after the padding setters so they take effect.
		mBaseView.init();

		// Uses super.addView because this class's addView forwards to mBaseView.
		super.addView(mBaseView);

		mCancellable = cancellable;

		// With a null parent the layout params, background and click handling are never set.
		if (mParentView != null) {
			setupContainerOverlay();
		}
	}

	public CTContainerOverlay(Context context, boolean cancellable, CTModal modal) {
		super(context);

		mModal = modal;

		mBaseView = new CTContainerClear(context);
		mBaseView.setTopPadding(mDefaultOverlayPadding);
		mBaseView.setBottomPadding(mDefaultOverlayPadding);
		mBaseView.setXPaddingForChildren(mDefaultOverlayPadding);
		mBaseView.setTopMargin(0);
		mBaseView.init();

		super.addView(mBaseView);

		mCancellable = cancellable;

		if (mModal != null) {
			setupModalOverlay();
		}
	}

	public void setupContainerOverlay() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		setLayoutParams(lp);

		// The color is read only here, so setBackgroundColor after setup has no visible effect.
		// The modal constructor never applies it.
		mBaseView.setBackgroundColor(mBackgroundColor);

		// Only taps on the base view's own area reach this listener. Child views that handle
		// clicks keep theirs.
		mBaseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//dismiss the overlay when clicked, as long as it is cancellable
				if(mCancellable)dismiss();
			}
		});
	}

	public void setupModalOverlay() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		setLayoutParams(lp);

		mBaseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//dismiss the modal overlay when clicked, as long as it is cancellable
				if(mCancellable)mModal.dismiss();
			}
		});
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Must not be called again before dismiss(); a view that already has a parent cannot be
		// added again.
		mParentView.addView(this);
	}

	public void dismiss() {
		mParentView.removeView(this);
	}

	public int getXMarginForChildren() {
		return mXPaddingForChildren;
	}

	public void setXPaddingForChildren(int padding) {
		mXPaddingForChildren = padding;
	}

	public void addView(View v) {
		mBaseView.addView(v);
	}

	public ICTParentContainer getBaseView(){
		return mBaseView;
	}

	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	//Sets the overlay layer to be cancellable or not.
	public void setCancelable(boolean isCancelable) {
		mCancellable = isCancelable;
	}
}
