package com.velmelio.mimo.util;

import java.io.File;

/**
 * 上传照片回调
 */
public interface UploadCallback {
    /**  上传成功回调 */
    void onSuccess(File file, String uniqueValue,String fileName);
    /**  上传出错回调 */
    void onError(File file, String uniqueValue,String fileName);
    /**  上传过程回调 */
    void onProgress(long total, long current);
}
