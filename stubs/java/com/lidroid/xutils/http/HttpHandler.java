// Stand-in for xUtils 2's HttpHandler (not the real library): lets a caller cancel a request sent by HttpUtils.
package com.lidroid.xutils.http;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpHandler<T> {

    private final HttpUriRequest request;
    private volatile boolean cancelled;

    public HttpHandler(HttpUriRequest request) {
        this.request = request;
    }

    /** Aborts the request; no callback is delivered after this. */
    public void cancel() {
        cancelled = true;
        request.abort();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
