// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: shared client with one cookie store, async send and the app's sync helpers.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final ExecutorService POOL = pool(3);
    // One store for every request: cookies are kept by name only and sent to every host.
    private static final CookieStore COOKIES = new BasicCookieStore();
    private static final BrowserCompatSpec SPEC = new BrowserCompatSpec();
    private static final HttpUtils INSTANCE = new HttpUtils();
    final DefaultHttpClient client;

    private HttpUtils() {
        HttpParams p = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(p, 10);
        ConnManagerParams.setMaxConnectionsPerRoute(p, new ConnPerRouteBean(10));
        SchemeRegistry s = new SchemeRegistry();
        s.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        s.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(p, s), p);
        configTimeout(15000);
        client.removeRequestInterceptorByClass(RequestAddCookies.class);
        client.removeResponseInterceptorByClass(ResponseProcessCookies.class);
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(org.apache.http.HttpRequest request, HttpContext context) {
                List<Cookie> l = new ArrayList<Cookie>();
                for (Cookie c : COOKIES.getCookies()) if (!c.isExpired(new Date())) l.add(c);
                if (!l.isEmpty()) for (Header h : SPEC.formatCookies(l)) request.addHeader(h);
            }
        });
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context) {
                // HttpClient's own ResponseProcessCookies checks each cookie against the request's
                // real origin and stores it whole. Here every Set-Cookie is parsed against a fixed
                // localhost origin and is never validated, so a cookie that origin check would
                // reject is still stored. Headers that fail to parse are skipped without any
                // error. Only the name, the value and the expiry are kept, so the Domain, Path and
                // Secure attributes are dropped.
                CookieOrigin origin = new CookieOrigin("localhost", 80, "/", false);
                for (Header h : response.getHeaders("Set-Cookie")) {
                    try {
                        for (Cookie c : SPEC.parse(h, origin)) {
                            BasicClientCookie b = new BasicClientCookie(c.getName(), c.getValue());
                            b.setExpiryDate(c.getExpiryDate());
                            COOKIES.addCookie(b);
                        }
                    } catch (MalformedCookieException ignored) {
                    }
                }
            }
        });
    }

    static ExecutorService pool(int threads) {
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "xutils");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public HttpUtils configTimeout(int timeout) {
        HttpParams p = client.getParams();
        ConnManagerParams.setTimeout(p, timeout);
        HttpConnectionParams.setConnectionTimeout(p, timeout);
        HttpConnectionParams.setSoTimeout(p, timeout);
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> h = new HttpHandler<T>(client, method.name(), url, params == null ? new RequestParams() : params, callBack);
        POOL.execute(h);
        return h;
    }

    public HttpResponse sendHttpGet(String url, boolean flag) {
        return execute(false, url, null);
    }

    public HttpResponse sendHttpGet(String url, Map<String, String> params, boolean flag) {
        return execute(false, url, params);
    }

    public HttpResponse sendHttpPost(String url, Map<String, String> params, boolean flag) {
        return execute(true, url, params);
    }

    public HttpResponse sendLogin(String url, Map<String, String> params, boolean flag) {
        return execute(true, url, params);
    }

    public HttpResponse sendVerifyHttpPost(String url, Map<String, String> params, boolean flag) {
        return execute(true, url, params);
    }

    public HttpResponse getVerifyNumAndUpdatePsw(String url, Map<String, String> params, boolean flag) {
        return execute(false, url, params);
    }

    public HttpResponse sendHttpQQAccessGet(String url, Map<String, String> params, boolean flag) {
        return execute(false, url, params);
    }

    /** Blocking GET (params in the query) or POST (form body); the entity is buffered, null on a network failure. */
    private HttpResponse execute(boolean post, String url, Map<String, String> params) {
        RequestParams rp = new RequestParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (post) rp.addBodyParameter(e.getKey(), e.getValue());
                else rp.addQueryStringParameter(e.getKey(), e.getValue());
            }
        }
        try {
            HttpResponse r = client.execute(rp.toRequest(post ? "POST" : "GET", url));
            if (r.getEntity() != null) r.setEntity(new BufferedHttpEntity(r.getEntity()));
            return r;
        } catch (Exception e) {
            return null;
        }
    }
}
