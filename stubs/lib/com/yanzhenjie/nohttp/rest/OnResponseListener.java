// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.rest;

/**
 * Callbacks of one queued request, all on the main thread: onStart, then onSucceed (any HTTP
 * response that parsed) or onFailed (no response, or the body did not parse), then onFinish.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
