package com.velmelio.callback;

/**
 * viewpager点击接口
 * 
 *
 */
public interface OnClickPageAdapterCallback {
	/**
	 * 页卡点击的回调
	 * @param position 选择页面的位置
	 */
	void oncliked(int position);
}
