// Stand-in for xUtils 2's HTTP client (not the real library): a small working replacement on Apache HttpClient.
// Requests run on a background pool; every callback is posted to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** One client per instance: it keeps the cookies of the responses (read by the login screens). */
    private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** timeout (ms) applies to connecting and to waiting for the answer. */
    public HttpUtils(int timeout) {
        configTimeout(timeout);
        configSoTimeout(timeout);
    }

    public HttpUtils configTimeout(int timeout) {
        httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
        return this;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** Sends params (a form, or multipart when it holds a file) to url; the body comes back as a UTF-8 String. */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    final RequestCallBack<String> callBack) {
        // The method argument is ignored and every request goes out as POST, unlike xUtils, which
        // sends the method it is given.
        final HttpPost request = new HttpPost(url);
        final HttpHandler<String> handler = new HttpHandler<String>(request);
        final Handler main = new Handler(Looper.getMainLooper());
        if (params != null) {
            request.setEntity(new ProgressEntity(params.getEntity(), main, handler, callBack));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    HttpResponse response = httpClient.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    final String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                    if (status < 300) {
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<String>(body));
                            }
                        };
                    } else {
                        answer = failure(callBack, new HttpException(status + " " + response.getStatusLine().getReasonPhrase()));
                    }
                } catch (IOException e) {
                    answer = failure(callBack, new HttpException(e));
                }
                final Runnable deliver = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!handler.isCancelled()) deliver.run();
                    }
                });
            }
        });
        return handler;
    }

    private static Runnable failure(final RequestCallBack<String> callBack, final HttpException error) {
        return new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        };
    }

    /** Reports onLoading(total, written, true) while the body is written, at most once per percent. */
    private static class ProgressEntity extends HttpEntityWrapper {
        private final Handler main;
        private final HttpHandler<String> handler;
        private final RequestCallBack<String> callBack;

        ProgressEntity(HttpEntity entity, Handler main, HttpHandler<String> handler, RequestCallBack<String> callBack) {
            super(entity);
            this.main = main;
            this.handler = handler;
            this.callBack = callBack;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            final long total = getContentLength();
            final long step = Math.max(1, total / 100);
            super.writeTo(new FilterOutputStream(out) {
                long written, reported;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    count(len);
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    count(1);
                }

                private void count(int len) {
                    written += len;
                    if (written - reported >= step || written == total) {
                        reported = written;
                        final long current = written;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!handler.isCancelled()) callBack.onLoading(total, current, true);
                            }
                        });
                    }
                }
            });
        }
    }
}
