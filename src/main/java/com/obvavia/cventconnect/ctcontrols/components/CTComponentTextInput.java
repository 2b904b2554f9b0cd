/*
 * Turns an editable field into a form input with an optional label and a border, which can
 * validate itself and show error styling. The constructor builds the field from the attributes of
 * the first EditText tag in the ct_edit_text layout and puts it beside a hidden clear icon in a
 * white row. A dark frame with one-pixel padding wraps that row and forms the border. The
 * component watches its own text to clear errors, format card numbers and show the clear icon.
 * validate() returns a one-entry map keyed by mID, or null on failure.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.Validatable;
import com.obvavia.cventconnect.enums.CTTextInputType;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CTComponentTextInput extends LinearLayout implements Validatable, TextWatcher, CTComponentEditText.EditTextImeBackListener {

	private static final String LOG_TAG = "CTComponentTextInput";

	// Instance Attributes

	private CTComponentEditText mInput;
	/**
	 * Hidden with GONE until enableClearButton(); after that, afterTextChanged switches it between
	 * VISIBLE and INVISIBLE.
	 */
	private CTComponentIcon mClearButton;
	private FrameLayout mInputBorder;
	/**
	 * Key for validate()'s result map; it defaults to this object's toString() until setKey
	 * replaces it.
	 */
	private String mID;
	private boolean mClearButtonEnabled = false;
	/**
	 * Checked in validate(); setInputType(Alphanumeric) forces it to true.
	 */
	private boolean mIsRequired;
	private SeedPreferences mSettings;
	private TextView mLabel;
	private CTTextInputType mInputType;
	private Context mContext;
	private LinearLayout horizontalContainer;

	public CTComponentTextInput(Context context, ICTParentContainer parentContainer, boolean required) {
		this(context, parentContainer, required, "");
	}

	public CTComponentTextInput(Context context, ICTParentContainer parentContainer, boolean required, String label) {
		this(context, parentContainer, required, label, XLayoutAttribute.Padding, 0);
	}

	public CTComponentTextInput(Context context, ICTParentContainer parentContainer, boolean required, int weight) {
		this(context, parentContainer, required, "", XLayoutAttribute.Padding, weight);
	}

	public CTComponentTextInput(Context context, ICTParentContainer parentContainer, boolean required, XLayoutAttribute xLayoutAtt) {
		this(context, parentContainer, required, "", xLayoutAtt, 0);
	}

	public CTComponentTextInput(Context context, ICTParentContainer parentContainer, boolean required, String label, XLayoutAttribute xLayoutAtt) {
		this(context, parentContainer, required, label, xLayoutAtt, 0);
	}

	public CTComponentTextInput(Context context, ICTParentContainer parentContainer, boolean required, String label, XLayoutAttribute xLayoutAtt, int weight) {
		super(context);

		mIsRequired = required;

		mSettings = SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context));

		mContext = context;

		/* Setup Text Label */
		if (!StringUtils.isNullOrEmpty(label)) {
			mLabel = new TextView(context);
			mLabel.setText(label);
			mLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("DetailTextColor", "#000000")));
			LayoutParams bottomMargin = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomMargin.setMargins(0, 0, 0, SeedUtils.getScaledPixels(5, context));
			mLabel.setLayoutParams(bottomMargin);
			addView(mLabel);
		}

		/* Setup Text Input */
		AttributeSet segmentAttributesView = null;

		int res = 0;
		// Looked up by name at run time; the parser below reads that layout's XML.
		res = getResources().getIdentifier("ct_edit_text", "layout", context.getPackageName());

		XmlPullParser parser = getResources().getXml(res);

		int state = 0;
		// Advances to the first EditText start tag, whose attributes then style the new field. If
		// there is no such tag, the loop ends at END_DOCUMENT and the attributes stay null.
		do {
			try {
				state = parser.next();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (state == XmlPullParser.START_TAG && parser.getName().equals("EditText")) {
				segmentAttributesView = Xml.asAttributeSet(parser);
				break;
			}
		}
		while (state != XmlPullParser.END_DOCUMENT);

		// Create Input
		mInput = new CTComponentEditText(context, segmentAttributesView);
		// Lets onImeBack clear focus when the keyboard is dismissed with the back key.
		mInput.setOnEditTextImeBackListener(this);
		mInput.setSingleLine(true);
		mInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mInput.setTextColor(Color.parseColor("#32373a"));
		mInput.setPadding(10, 10, 10, 10);
		// Weight 10 gives the field most of the row beside the clear icon.
		mInput.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 10));
		// The component watches its own field, so the TextWatcher methods below run on every edit.
		mInput.addTextChangedListener(this);

		// Create Clear Button
		mClearButton = new CTComponentIcon(mContext, parentContainer, "button_search_clear.png", 1);
		mClearButton.setVisibility(View.GONE);
		mClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Default behavior; setClearButtonListener, or setOnClickListener on the icon,
				// replaces it.
				clearInput();

			}
		});
		// Create Horizontal Container
		horizontalContainer = new LinearLayout(mContext);
		horizontalContainer.setBackgroundColor(Color.parseColor("#ffffff"));
		horizontalContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		horizontalContainer.addView(mInput);
		horizontalContainer.addView(mClearButton);

		// Create Border Frame
		mInputBorder = new FrameLayout(context);
		// The one-pixel padding leaves the frame's dark background showing around the white row,
		// which draws the border; setError and clearError recolor both.
		mInputBorder.setPadding(1, 1, 1, 1);
		mInputBorder.setBackgroundColor(Color.parseColor("#32373a"));
		mInputBorder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(34, context)));
		mInputBorder.addView(horizontalContainer);

		// Add Border with Subviews to Component
		addView(mInputBorder);

		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams inputLp;
		// A positive weight takes zero width and shares the parent's space. Padding and Edge fill
		// the width, and any other attribute wraps its content.
		if (weight > 0)
			inputLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		else if (xLayoutAtt == XLayoutAttribute.Padding || xLayoutAtt == XLayoutAttribute.Edge)
			inputLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		else
			inputLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Only Padding insets the component by the parent's child x margin on both sides, so
		// parentContainer must not be null then.
		if (xLayoutAtt == XLayoutAttribute.Padding)
			inputLp.setMargins(SeedUtils.getScaledPixels(parentContainer.getXMarginForChildren(), getContext()), 0,
					SeedUtils.getScaledPixels(parentContainer.getXMarginForChildren(), getContext()), 0);
		inputLp.gravity = Gravity.CENTER;

		setLayoutParams(inputLp);

		mID = this.toString();
	}

	private void setError(String errorMessage) {
		// Shows the drawable as the field's error icon at its own size and tints the row and
		// border red until clearError() runs.
		Drawable errorDrawable = FileUtils.getDrawable(mContext, "indicator_input_error.png");
		errorDrawable.setBounds(new Rect(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight()));
		mInput.setError(errorMessage, errorDrawable);
		horizontalContainer.setBackgroundColor(0xffffd1cf);
		mInputBorder.setBackgroundColor(Color.parseColor("#eb5b3e"));
	}

	private void clearError() {
		mInput.setError(null);
		horizontalContainer.setBackgroundColor(0xffffffff);
		mInputBorder.setBackgroundColor(Color.parseColor("#32373a"));
	}

	public void setImeOptions(int imeOptions) {
		mInput.setImeOptions(imeOptions);
	}

	public void setInputType(CTTextInputType type) {
		mInputType = type;
		int result;
		switch (type) {
		case Alphanumeric:
			result = InputType.TYPE_CLASS_TEXT;
			// Alphanumeric fields become required even when built with required set to false.
			mIsRequired = true;
			break;
		case Numeric:
			result = InputType.TYPE_CLASS_NUMBER;
			break;
		case Password:
			result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case Email:
			result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
			break;
		case CreditCard:
			result = InputType.TYPE_CLASS_NUMBER;
			break;
		case ExpirationDateSpinner:
			// TYPE_NULL keeps the soft keyboard closed. The touch listener consumes every event
			// and opens the picker when the finger lifts, so this field is filled only from the
			// dialog.
			result = InputType.TYPE_NULL;
			mInput.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						DatePickerDialog dialog = createDialogWithoutDateField();
						dialog.show();
					}
					return true;
				}
			});
			break;
		default:
			Log.e(LOG_TAG, "Invalid input type");
			return;
		}
		mInput.setInputType(result);
	}

	private DatePickerDialog createDialogWithoutDateField() {
		DatePickerDialog.OnDateSetListener dateSelectorCallback = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0, so 2 becomes 3 and is padded to 03. The year keeps
				// its third and fourth characters, which gives an MM/YY string.
				int month = monthOfYear + 1;
				mInput.setText((String.valueOf(month).length() < 2 ? "0" + month : month) + "/" + String.valueOf(year).substring(2, 4));
			}
		};

		Calendar cal = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, dateSelectorCallback, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		try {
			// Hide the day spinner so only month and year can be picked
			Field[] datePickerDialogFields = datePickerDialog.getClass().getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				// Reads the dialog's private fields by name through reflection. If a name is
				// absent the loops find nothing; any exception is logged, and the dialog is still
				// returned with its day spinner.
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField.get(datePickerDialog);
					Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						if ("mDaySpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}
			}
			datePickerDialog.setTitle(null);
		}
		catch (Exception ex) {
			Log.e(LOG_TAG, ex.toString());
			ex.printStackTrace();
		}
		return datePickerDialog;
	}

	public String getValue() {
		return mInput.getText().toString();
	}

	public void setKey(String key) {
		mID = key;
	}

	public String getKey() {
		return mID;
	}

	public EditText getInput() {
		return mInput;
	}

	public TextView getLabel() {
		return mLabel;
	}

	@Override
	public HashMap<String, Object> validate() {
		// Stays null on every failure path, so callers read null as invalid and a map as the
		// field's key-value pair.
		HashMap<String, Object> result = null;
		String input = mInput.getText().toString();

		if (mInputType != null) {
			switch (mInputType) {
			// An empty address passes here because isValidEmail accepts empty text, which leaves
			// emptiness to the required check below; the case then falls through to default.
			case Email:
				if (!isValidEmail(input)) {
					setError("Please enter a valid email address.");
					return result;
				}
			default:
				break;
			}
		}

		// A labeled field names itself in the message: a label of Email gives "Email" is required.
		if (mIsRequired && StringUtils.isNullOrEmpty(input)) {
			if (mLabel != null)
				setError(String.format("\"%1$s\" is required.", mLabel.getText().toString()));
			else
				setError("This field is required.");
		}
		else {
			clearError();
			result = new HashMap<String, Object>();
			result.put(mID, getValue());
		}

		return result;
	}

	/**
	 * Null or empty text counts as valid; anything else must match the platform's EMAIL_ADDRESS
	 * pattern.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target))
			return true;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit removes a shown error, so error styling lasts only until the user types.
		clearError();

		if (mInputType != null) {
			switch (mInputType) {
			case CreditCard:
				if (mSettings.getInt("DisableCreditCardFormatting", 0) == 0) {
					// Strips existing dashes, then puts one after every four digits. Each
					// insertion makes the text longer, so the index steps by five. Typing 12345
					// gives 1234-5: a dash goes in at index 4, then i becomes 9, past the new
					// length of 6.
					StringBuilder result = new StringBuilder(s.toString().replace("-", ""));
					int frequency = 4;
					for (int i = frequency; result.length() > frequency && i < result.length(); i += frequency + 1) {
						result.insert(i, "-");
					}

					int cursorPos = mInput.getSelectionStart();

					// A cursor at a multiple of five sits just where a dash was added, so it moves
					// one place right: after the fifth digit is typed, the cursor moves from 5 to
					// 6, past the new dash and digit.
					if (cursorPos > 0 && cursorPos % (frequency + 1) == 0) {
						++cursorPos;
					}

					// Detached while the text is replaced, so setText does not call onTextChanged
					// again and format a second time.
					mInput.removeTextChangedListener(this);
					mInput.setText(result.toString());
					// Deleting the 5 from 1234-5 leaves 1234 with no dash, and the cursor, already
					// moved to 6, is clamped to 4.
					if (cursorPos > mInput.getText().length())
						cursorPos = mInput.getText().length();
					mInput.setSelection(cursorPos);
					mInput.addTextChangedListener(this);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the icon's space in the row, so the field's width stays
		// the same as text appears.
		if (mClearButtonEnabled) {
			if (getInput().getText().length() > 0)
				mClearButton.setVisibility(View.VISIBLE);
			else
				mClearButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setLabel(String label) {
		// Added at index 0 so the label sits above the border frame; later calls only change its
		// text.
		if (mLabel == null) {
			mLabel = new TextView(mContext);
			mLabel.setText(label);
			mLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("DetailTextColor", "#000000")));
			LayoutParams bottomMargin = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomMargin.setMargins(0, 0, 0, SeedUtils.getScaledPixels(5, mContext));
			mLabel.setLayoutParams(bottomMargin);
			addView(mLabel, 0);
		}
		mLabel.setText(label);
	}

	public void removeBorder() {
		// Removes the whole frame, including the edit field and the clear icon, from this
		// component.
		removeView(mInputBorder);
	}

	public CTComponentIcon getClearButton() {
		return mClearButton;
	}

	public void enableClearButton() {
		mClearButtonEnabled = true;
		// INVISIBLE because the field may be empty; afterTextChanged shows it once there is text.
		mClearButton.setVisibility(View.INVISIBLE);
		mClearButton.setEnabled(true);
	}

	public boolean getClearButtonEnabled() {
		return mClearButtonEnabled;
	}

	public void clearInput() {
		mInput.setText("");
	}

	public void setClearButtonListener(View.OnClickListener listener) {
		mClearButton.setOnClickListener(listener);
	}

	public LinearLayout getHorizontalContainer() {
		return horizontalContainer;
	}

	public FrameLayout getInputBorder() {
		return mInputBorder;
	}

	@Override
	public void onImeBack(CTComponentEditText ctrl, String text) {
		// Dismissing the keyboard with back takes focus from the field; the text argument is not
		// used.
		mInput.clearFocus();

	}
}
