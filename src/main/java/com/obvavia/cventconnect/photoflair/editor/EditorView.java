/*
 * A full-size layout holding one full-size FrameLayout, which the editor fragment fills with its
 * web view through getWebContainer.
 */
package com.obvavia.cventconnect.photoflair.editor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class EditorView extends RelativeLayout {

	private FrameLayout mWebContainer;

	public interface OnEditorFragmentListener {
		public void onNextButtonTouched();

		public void onDoneButtonTouched();
	}

	/**
	 * Fills its parent in both directions; the container is created during construction, so
	 * getWebContainer is ready right after.
	 */
	public EditorView(Context context) {
		super(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		initialize();
	}

	public void initialize() {

		getContext().getResources();

		setBackgrounds();
	}

	private void setBackgrounds() {

		getContext().getResources();

		// The context must be an Activity, since the next line casts it to reach the window
		// manager.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		mWebContainer = new FrameLayout(getContext());
		RelativeLayout.LayoutParams wclp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mWebContainer, wclp);
	}

	public FrameLayout getWebContainer() {
		return mWebContainer;
	}

	private int getDP(int desiredDP) {

		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 1.25 is 12.5, plus 0.5 gives 13.
		int dpSize = (int) ((desiredDP * scale) + 0.5f);
		return dpSize;
	}
}
