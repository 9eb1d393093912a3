// Stand-in for xUtils 2's HttpRequest (not the real library): only the method enum the app names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /** The app only sends POST requests. */
    public enum HttpMethod {
        POST
    }
}
