package com.velmelio.mimo.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Keeps the letters of a code typed into editText upper case.
 */
public class TextChange implements TextWatcher {

	private EditText editText;

	public TextChange(EditText editText, Context context) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String upper = s.toString().toUpperCase(Locale.ROOT);
		// setText calls back here once more, with nothing left to change.
		if (!upper.equals(s.toString())) {
			editText.setText(upper);
			editText.setSelection(upper.length());
		}
	}
}
