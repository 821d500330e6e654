// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: only the method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
