// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.download;

/**
 * Downloads url into folder/fileName. The bytes go to fileName + ".nohttp" first, which is
 * renamed when complete; with isRange an earlier partial file is resumed, and with deleteOld an
 * existing fileName is deleted first.
 */
public class DownloadRequest {

    final String url;
    final String folder;
    final String fileName;
    final boolean isRange;
    final boolean deleteOld;
    volatile boolean canceled;

    public DownloadRequest(String url, String folder, String fileName, boolean isRange, boolean deleteOld) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.deleteOld = deleteOld;
    }

    /**
     * Stops the download; the listener gets onCancel and the partial file stays.
     */
    public void cancel() {
        canceled = true;
    }
}
