/*
 * Dialog control whose header title and background are found in the base dialog's layout, while
 * its content goes into a white CTContainerBase placed inside the body ScrollView. addView and
 * getXMarginForChildren both forward to that body container, so callers treat the modal as a
 * parent container. Every constructor casts the context to BaseFragmentActivity to get the skin
 * path. The first two constructors show the close button; the third lets the caller choose.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.Validatable;
import com.obvavia.cventconnect.controllers.BaseCustomDialogControl;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.views.GenericButton;

import java.util.HashMap;

/**
 * ModalContainer that displays a back title and close button around its child
 * views.
 * 
 */
public class CTContainerModal extends BaseCustomDialogControl implements ICTParentContainer, Validatable {

	CTContainerBase mBodyContainer;
	TextView mTitle;
	RelativeLayout mTitleBackground;
	GenericButton mCloseButton;

	public CTContainerModal(Context context) {
		super(context, 
				SeedPreferences.getSettings(context), 
				((BaseFragmentActivity) context).getSkinPath(), 
				"");

		init(context, true);
	}

	public CTContainerModal(Context context, String title) {
		super(context, 
				SeedPreferences.getSettings(context), 
				((BaseFragmentActivity) context).getSkinPath(), 
				title);

		init(context, true);
	}

	public CTContainerModal(Context context, String title, boolean showCloseButton) {
		super(context, 
				SeedPreferences.getSettings(context), 
				((BaseFragmentActivity) context).getSkinPath(), 
				title);

		init(context, showCloseButton);
	}

	private void init(Context context, boolean showCloseButton) {
		mBodyContainer = new CTContainerBase(context);
		mBodyContainer.setBackgroundColor(Color.WHITE);

		// These ids come from the layout that the superclass sets up, so init has to run after the
		// super constructor.
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitleBackground = (RelativeLayout) findViewById(R.id.header);

		((ScrollView) findViewById(R.id.body)).addView(mBodyContainer);

		showCloseButton(showCloseButton);
	}

	public void setTitle(CharSequence text) {
		mTitle.setText(text);
	}

	public void setTitleBackgroundColor(int color) {
		mTitleBackground.setBackgroundColor(color);
	}

	public void setBackgroundColor(int color) {
		// Only the body container changes colour; the title bar keeps its own colour.
		mBodyContainer.setBackgroundColor(color);
	}

	public void addView(View v) {
		mBodyContainer.addView(v);
	}

	public int getXMarginForChildren() {
		return mBodyContainer.getXMarginForChildren();
	}

	/* 
	 * Validate all Validatable views
	 */
	@Override
	public HashMap<String, Object> validate() {
		HashMap<String, Object> result = new HashMap<String, Object>();

		boolean failed = false;
		// Only direct children of the body are checked, and any child that is not Validatable is
		// skipped.
		for (int i = 0; i < mBodyContainer.getChildCount(); i++) {
			if (mBodyContainer.getChildAt(i) instanceof Validatable) {
				HashMap<String, Object> pair = ((Validatable) mBodyContainer.getChildAt(i)).validate();
				// The loop keeps going after a null, so every child still runs its validate().
				// When keys repeat, a later child's value overwrites an earlier one.
				if (pair != null)
					result.putAll(pair);
				else
					failed = true;
			}
		}

		// A single failing child makes the whole result null. A body with no Validatable children
		// returns an empty map instead.
		if (failed)
			result = null;

		return result;
	}

	public CTContainerBase getBodyContainer() {
		return mBodyContainer;
	}
}
