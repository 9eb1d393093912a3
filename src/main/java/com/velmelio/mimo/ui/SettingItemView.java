package com.velmelio.mimo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * One on/off line of the settings screen: its text with a check box. A click does not toggle it by
 * itself; the screen's click listener sets the new state.
 */
public class SettingItemView extends CheckedTextView {

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getCheckMarkDrawable() == null) {
			TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listChoiceIndicatorMultiple });
			setCheckMarkDrawable(a.getDrawable(0));
			a.recycle();
		}
	}
}
