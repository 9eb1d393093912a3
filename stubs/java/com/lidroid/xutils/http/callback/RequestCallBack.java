// Stand-in for xUtils 2's RequestCallBack (not the real library): the callbacks HttpUtils calls on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Progress of the request body while it is written (isUploading true). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** An I/O error or an HTTP status of 300 or more; msg describes it. */
    public abstract void onFailure(HttpException error, String msg);
}
