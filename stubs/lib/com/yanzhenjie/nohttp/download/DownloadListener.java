// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

/**
 * Callbacks of one download, all on the main thread.
 */
public interface DownloadListener {

    /**
     * The exception is a NetworkError, TimeoutError, StorageReadWriteError,
     * StorageSpaceNotEnoughError, or a plain Exception for an HTTP error code.
     */
    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume   true when the download goes on from a partial file
     * @param rangeSize  bytes already on disk
     * @param allCount   the whole file's size, 0 when the server does not say
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * @param progress    percent of the whole file
     * @param fileCount   bytes on disk so far
     * @param speed       bytes per second since the start
     */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
