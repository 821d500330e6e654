// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: query, form/multipart body and headers of a request.
package com.lidroid.xutils.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> query = new ArrayList<String[]>();
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<Object[]> body = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        body.add(new Object[]{name, file});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Builds the request: query string on the url, a form or multipart body when body parameters exist (for GET too). */
    public HttpUriRequest toRequest(final String method, String url) throws IOException {
        StringBuilder q = new StringBuilder();
        for (String[] p : query) q.append(q.length() == 0 ? "" : "&").append(enc(p[0])).append('=').append(enc(p[1]));
        if (q.length() > 0) url += (url.indexOf('?') < 0 ? "?" : "&") + q;
        HttpEntityEnclosingRequestBase r = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method;
            }
        };
        r.setURI(URI.create(url));
        for (String[] h : headers) r.addHeader(h[0], h[1]);
        boolean multipart = false;
        for (Object[] p : body) multipart |= p[1] instanceof File;
        // The whole body, file contents included, is built in memory before the request exists.
        // xUtils instead streams file parts through its multipart entity while the request is
        // being sent.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        String boundary = "----xutils" + System.nanoTime();
        for (Object[] p : body) {
            if (!multipart) {
                o.write(((o.size() == 0 ? "" : "&") + enc((String) p[0]) + "=" + enc((String) p[1])).getBytes("UTF-8"));
            } else if (p[1] instanceof File) {
                File f = (File) p[1];
                o.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"; filename=\"" + f.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(f);
                try {
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
                } finally {
                    in.close();
                }
                o.write("\r\n".getBytes("UTF-8"));
            } else {
                o.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
                        + (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
            }
        }
        if (!body.isEmpty()) {
            if (multipart) o.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            ByteArrayEntity e = new ByteArrayEntity(o.toByteArray());
            e.setContentType(multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded; charset=UTF-8");
            r.setEntity(e);
        }
        return r;
    }

    private static String enc(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }
}
