/*
 * An edit text that, when the back key is released while the keyboard is up, passes itself and its
 * current text to an optional listener. The platform then handles the key as usual.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Text input that tells its listener when the back key closes the soft keyboard
 */
public class CTComponentEditText extends EditText {

	private EditTextImeBackListener mOnImeBack;

	public interface EditTextImeBackListener {
		void onImeBack(CTComponentEditText ctrl, String text);
	}

	public CTComponentEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key-up is reported, so one back press gives one callback.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
			mOnImeBack.onImeBack(this, getText().toString());
		}
		// The event is still handed on, so the keyboard closes whether or not a listener is set.
		return super.onKeyPreIme(keyCode, event);
	}
}
