// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: one running HttpUtils.send request, cancellable.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpHandler<T> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final HttpClient client;
    private final String method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile HttpUriRequest request;
    private volatile boolean cancelled;

    public HttpHandler(HttpClient client, String method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        String body = null;
        HttpException error = null;
        try {
            request = params.toRequest(method, url);
            if (cancelled) return;
            HttpResponse r = client.execute(request);
            String s = r.getEntity() == null ? "" : EntityUtils.toString(r.getEntity(), "UTF-8");
            int code = r.getStatusLine().getStatusCode();
            if (code < 300) body = s;
            else error = new HttpException(code + " " + r.getStatusLine().getReasonPhrase(), null);
        } catch (Exception e) {
            error = new HttpException(e.toString(), e);
        }
        final String result = body;
        final HttpException failure = error;
        MAIN.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (cancelled) return;
                // Any T receives the body String by an unchecked cast; xUtils 2's ResponseInfo
                // also carries the status code and headers.
                if (failure == null) callBack.onSuccess(new ResponseInfo<T>((T) result));
                else callBack.onFailure(failure, failure.getMessage());
            }
        });
    }

    /**
     * mayInterruptIfRunning is ignored, and cancelling drops the callback, whereas xUtils 2 calls
     * onCancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) return false;
        cancelled = true;
        HttpUriRequest r = request;
        if (r != null) r.abort();
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
