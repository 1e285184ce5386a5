/*
 * Holds one request queue and one download queue for the whole app, each created lazily on first
 * use. add wraps each request's HttpListener in an HttpResponseListener. That listener shows an
 * optional WaitDialog from onStart to onFinish and forwards success and failure, along with the
 * caller's what code, to the HttpListener. Requests can be cancelled as a group through the cancel
 * sign set on them.
 */
package com.elmero.doctor.nohttp;

import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * 请求队列和下载队列的单例。
 */
public class CallServer {

    /**
     * Both fields are created only inside the synchronized getters, so concurrent first calls
     * still make one instance each.
     */
    private static CallServer callServer;
    private static DownloadQueue downloadQueue;

    private RequestQueue requestQueue;

    private CallServer() {
        // The queue runs at most three requests at a time.
        requestQueue = NoHttp.newRequestQueue(3);
    }

    public synchronized static CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    public synchronized static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

    /**
     * 添加一个请求到队列。
     *
     * @param canCancel  等待框能否被用户取消，取消时请求也被取消
     * @param isLoading  是否显示等待框
     * @param loadingMsg 等待框的文字
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener<T> callback,
                        boolean canCancel, boolean isLoading, String loadingMsg) {
        // A new listener is made per request, so each request has its own wait dialog.
        requestQueue.add(what, request, new HttpResponseListener<T>(context, request, callback,
                canCancel, isLoading, loadingMsg));
    }

    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }

    /**
     * 显示WaitDialog，把结果交给HttpListener。
     */
    private static class HttpResponseListener<T> implements OnResponseListener<T> {

        /**
         * Stays null when isLoading is false, which is why onStart and onFinish check it.
         */
        private WaitDialog waitDialog;
        private HttpListener<T> callback;

        HttpResponseListener(Context context, final Request<T> request, HttpListener<T> callback,
                             boolean canCancel, boolean isLoading, String loadingMsg) {
            this.callback = callback;
            if (isLoading) {
                waitDialog = new WaitDialog(context, loadingMsg);
                waitDialog.setCancelable(canCancel);
                // Cancelling the dialog, possible only when canCancel is true, also cancels the
                // request.
                waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                });
            }
        }

        @Override
        public void onStart(int what) {
            if (waitDialog != null) {
                waitDialog.show();
            }
        }

        @Override
        public void onSucceed(int what, Response<T> response) {
            // callback must not be null, because results are passed on without a check.
            callback.onSucceed(what, response);
        }

        @Override
        public void onFailed(int what, Response<T> response) {
            callback.onFailed(what, response);
        }

        @Override
        public void onFinish(int what) {
            // Dismisses only a dialog still showing, so a dialog the user already cancelled is
            // left alone.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }
}
