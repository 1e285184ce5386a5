// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.rest;

/**
 * The parsed result and HTTP code of one request.
 */
public class Response<T> {

    private final T result;
    private final int responseCode;
    /** Why the request failed, or null when it succeeded. */
    final Exception exception;

    Response(T result, int responseCode, Exception exception) {
        this.result = result;
        this.responseCode = responseCode;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public int responseCode() {
        return responseCode;
    }
}
