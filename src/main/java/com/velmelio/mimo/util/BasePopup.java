/*
 * Lets a popup expose its animated view and its whole view.
 */
package com.velmelio.mimo.util;

import android.view.View;

public interface BasePopup {
	/**
	* 弹出出现的动画view
	*/
	public abstract View getAnimaView();
	/**
	 * 弹出的view
	*/
	public abstract View getPopupView();

}
