package com.velmelio.callback;

/**
 * 类型选择时回调接口
 * 
 *
 */
public interface OnClickInAdaterCallback {
	/**
	 * 点击列表时的回调
	 * @param prinType 打印的类型
	 */
	void onclik(String prinType);
}
