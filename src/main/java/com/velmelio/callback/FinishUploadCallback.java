package com.velmelio.callback;

/**
 * 编辑上传时回调接口
 * 
 *
 */
public interface FinishUploadCallback {
	/**
	 * 上传完成后的回调
	 * @param upload  上传结果
	 */
	void finishUpload(boolean upload);
}
