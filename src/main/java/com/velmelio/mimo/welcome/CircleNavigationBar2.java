package com.velmelio.mimo.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator view; only declared as a field type, never shown.
 */
public class CircleNavigationBar2 extends View {

	public CircleNavigationBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
