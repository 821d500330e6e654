// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: successful response, body in result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
