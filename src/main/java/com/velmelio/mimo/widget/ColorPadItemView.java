package com.velmelio.mimo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch of one text colour in the colour pad.
 */
public class ColorPadItemView extends View {

	public ColorPadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** color is "#RRGGBB". */
	public void setColor(String color) {
		setBackgroundColor(Color.parseColor(color));
	}
}
