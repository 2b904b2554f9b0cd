/*
 * Builds a horizontal search bar from a text input and a Search button, over a background image
 * picked by the selected instance id. The constructor sets spacing and background, creates the
 * button and the input, adds the input first, then runs init(). Typing turns the button on or off.
 * The button click and the clear icon report to one optional ICTSearchListener, which gets the
 * current text or a cleared notice.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTComponentSearch extends CTContainerHorizontal {
	private CTComponentTextInput mTextInput;
	private CTComponentButton mSubmitButton;
	private Context mContext;
	/**
	 * Optional; while null, submit clicks do nothing and the clear icon still empties the text.
	 */
	private ICTSearchListener mSearchListener;

	public CTComponentSearch(Context context, ICTParentContainer parentContainer) {
		this(context, parentContainer, XLayoutAttribute.Padding);
	}

	public CTComponentSearch(Context context, ICTParentContainer parentContainer, XLayoutAttribute xLayoutAtt) {
		super(context, parentContainer, xLayoutAtt);

		// Assigned before configureViewAppearance(), which reads mContext to load the background
		// drawable.
		mContext = context;

		configureViewAppearance();

		mSubmitButton = setupSubmitButton();
		mTextInput = setupTextInput();
		// Replaces the input's default next action with a search action on the soft keyboard.
		mTextInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		addView(mTextInput);
		addView(mSubmitButton);

		init();
	}

	private void configureViewAppearance() {
		setBottomPadding(10);
		setXPaddingForChildren(10);
		setTopPadding(10);
		setSpacer(10);
		setTopMargin(0);

		// The file name embeds the selected instance id, so an id of 7 loads back_title_7.png.
		Drawable backgroundImage = FileUtils.getDrawable(mContext, "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png");
		// setBackground exists only from Jelly Bean on; older platforms get the deprecated
		// setBackgroundDrawable.
		if (AppConstants.SUPPORTS_JELLY_BEAN)
			setBackground(backgroundImage);
		else
			setBackgroundDrawable(backgroundImage);
	}

	private CTComponentButton setupSubmitButton() {
		CTComponentButton submitButton = new CTComponentButton(mContext, this, XLayoutAttribute.Padding, 5);
		submitButton.setText("Search");
		// Starts disabled because the input starts empty; the text watcher below enables it once
		// text appears.
		submitButton.setEnabled(false);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
		// Matches the 34 scaled-pixel height of the text input's border frame, so both sit level
		// in the row.
		params.height = SeedUtils.getScaledPixels(34, mContext);
		submitButton.setLayoutParams(params);
		submitButton.setButtonSidePadding(5);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchListener != null)
					mSearchListener.performSearch(mTextInput.getValue());
			}
		});
		return submitButton;
	}

	private CTComponentTextInput setupTextInput() {
		CTComponentTextInput searchInput = new CTComponentTextInput(mContext, this, false, 11);
		setFocusableInTouchMode(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.getInput().setFocusableInTouchMode(true);
		searchInput.getInput().setHint("Search");
		searchInput.getInput().setPadding(10, 0, 10, 0);
		searchInput.enableClearButton();
		EditText editText = searchInput.getInput();
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only allow submitting once there is something to search for
				boolean isReady = mTextInput.getValue().length() > 0;
				if (isReady)
					mSubmitButton.setEnabled(true);
				else
					mSubmitButton.setEnabled(false);
			}
		});
		// Replaces the clearInput listener the text input installed, so this handler empties the
		// text itself. The listener hears onSearchCleared before the reset, and the reset then
		// disables the submit button through the watcher above.
		searchInput.getClearButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchListener != null)
					mSearchListener.onSearchCleared();
				mTextInput.getInput().setText("");
			}
		});

		return searchInput;
	}

	public CTComponentButton getSubmitButton() {
		return mSubmitButton;
	}

	public CTComponentTextInput getTextInput() {
		return mTextInput;
	}

	public interface ICTSearchListener {
		public void performSearch(String searchString);

		public void onSearchCleared();
	}

	public void setCTSearchListener(ICTSearchListener listener) {
		mSearchListener = listener;
	}

	public void setSearchHint(String hint) {
		mTextInput.getInput().setHint(hint);
	}

	public void setSearchString(String search) {
		mTextInput.getInput().setText(search);
	}

	/**
	 * Replaces the built-in click handler, so the button no longer calls performSearch.
	 */
	public void setSubmitButtonListener(View.OnClickListener listener) {
		mSubmitButton.setOnClickListener(listener);
	}

	public String getSearchString() {
		return mTextInput.getValue().toString();
	}
	/**
	 * Also replaces the clear handler set in setupTextInput, which drops both the onSearchCleared
	 * call and the text reset.
	 */
	public void setClearButtonListener(View.OnClickListener listener) {
		mTextInput.setClearButtonListener(listener);
	}

}
