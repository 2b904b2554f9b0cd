/*
 * Shows a full-screen modal dialog built around one clear container that callers fill through
 * setView or the constructor. onCreateDialog puts that container in a title-less dialog sized to
 * the screen minus the status bar. onCreateView then styles the window: the chosen background
 * color, no dimming, no animation, and cancel behavior taken from mCancellable. When the modal is
 * cancellable, a tap anywhere on the container dismisses it. The context passed in must be an
 * Activity, because getScreenSize casts it to read the display.
 */
package com.obvavia.cventconnect.ctcontrols.modals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;

public class CTModal extends DialogFragment implements ICTParentContainer {

	private CTContainerClear mBaseView;
	private Context mContext = null;
	private boolean mCancellable;
	protected int mDefaultOverlayPadding = 0;
	/**
	 * Initializers run in declaration order, so this starts at 0. It is only read back by
	 * getXMarginForChildren and is never applied to mBaseView.
	 */
	protected int mXPaddingForChildren = mDefaultOverlayPadding;
	/**
	 * Read only in onCreateView, so it must be set before the dialog is shown to take effect.
	 */
	private int mBackgroundColor = Color.TRANSPARENT;

	/**
	 * Creates the modal with an empty clear container.
	 */
	public CTModal(Context context, Boolean isCancellable) {
		mContext = context;
		mBaseView = new CTContainerClear(context);

		// Same spacing used everywhere.
		mBaseView.setTopPadding(mDefaultOverlayPadding);
		mBaseView.setBottomPadding(mDefaultOverlayPadding);
		mBaseView.setXPaddingForChildren(mDefaultOverlayPadding);
		mBaseView.setTopMargin(0);
		mBaseView.init();
		// This constructor adds no content; callers supply it later through setView.
		mCancellable = isCancellable;
	}

	public CTModal(Context context, Boolean isCancellable, View view) {
		mContext = context;
		mBaseView = new CTContainerClear(context);
		mBaseView.setTopPadding(mDefaultOverlayPadding);
		mBaseView.setBottomPadding(mDefaultOverlayPadding);
		mBaseView.setXPaddingForChildren(mDefaultOverlayPadding);
		mBaseView.setTopMargin(0);
		mBaseView.init();
		mCancellable = isCancellable;
		mBaseView.addView(view);
	}

	/**
	 * 
	 * @return a dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg;

		dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Detach the container from any previous parent before reusing it.
		if (mBaseView.getParent() != null) {
			ViewGroup p = (ViewGroup) mBaseView.getParent();
			p.removeView(mBaseView);
		}
		dlg.setContentView(mBaseView);

		// The window fills the width and the screen height minus the status bar, e.g. a 1080x1920
		// display with a 63 px status bar gives 1080x1857.
		dlg.getWindow().setLayout(this.getScreenSize().x, this.getScreenSize().y);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(mBackgroundColor));
		// mCancellable decides three things: outside taps, the back key, and the container's own
		// tap-to-dismiss below.
		getDialog().setCanceledOnTouchOutside(mCancellable);

		getDialog().setCancelable(mCancellable);
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().setWindowAnimations(R.style.DialogNoAnimation);
		if (mCancellable) {
			mBaseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CTModal.this.dismiss();
				}
			});
		}

		setCancelable(mCancellable);

		// Returning null gives the fragment no view of its own, so the dialog's content view from
		// onCreateDialog is what is shown.
		return null;
	}

	public int getXMarginForChildren() {
		return mXPaddingForChildren;
	}

	public void setXPaddingForChildren(int padding) {
		mXPaddingForChildren = padding;
	}

	public void setView(View v) {
		mBaseView.removeAllViews();
		// The view must already carry LinearLayout.LayoutParams, and its margins are zeroed so it
		// sits flush in the container.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		v.setLayoutParams(lp);
		mBaseView.addView(v);
	}

	public ICTParentContainer getBaseView() {
		return mBaseView;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	@Override
	public void setCancelable(boolean cancelable) {
		// Kept in sync with the fragment's flag because onCreateView reads mCancellable, not the
		// fragment's own state.
		mCancellable = cancelable;
		super.setCancelable(cancelable);
	}

	protected Point getScreenSize() {
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);

		// Subtract off the status bar height
		int statusBarHeight = 0;
		int resourceI = mContext
				.getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, so the status bar
		// height then stays 0.
		if (resourceI > 0) {
			statusBarHeight = (int) mContext.getResources()
					.getDimensionPixelSize(resourceI);
		}

		size.y -= statusBarHeight;

		// The navigation bar height is looked up but not subtracted
		if (size.y >= size.x) {
			resourceI = mContext
					.getResources()
					.getIdentifier("navigation_bar_height", "dimen", "android");
		} else {
			resourceI = mContext
					.getResources()
					.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
		}
		if (resourceI > 0) {
			mContext.getResources()
					.getDimensionPixelSize(resourceI);
		}

		return size;
	}
}
