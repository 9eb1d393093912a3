// Stand-in for xUtils 2's ResponseInfo (not the real library): carries the response body the callers read.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The response body (a UTF-8 String for every request the app sends). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
