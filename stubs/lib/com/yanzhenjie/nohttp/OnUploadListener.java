// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp;

/**
 * Progress of a FileBinary upload, called on the main thread.
 */
public interface OnUploadListener {

    void onStart(int what);

    void onCancel(int what);

    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
