/*
 * Bridges NoHttp's OnResponseListener, for requests whose result is Result<T>, to the simpler
 * HttpListener. onStart may show a progress dialog, onSucceed and onFailed forward the outcome,
 * and onFinish dismisses the dialog and notifies the listener. A dialog appears only when a
 * Context was given, so the two-argument constructor runs without one. onFinish nulls the Context
 * and the listener, so later callbacks on the same instance do nothing beyond dismissing an
 * existing dialog.
 */
package com.elmero.doctor.http.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;
import com.elmero.doctor.http.Result;
import com.elmero.doctor.http.request.AbstractRequest;

/**
 * 响应处理器，抽出来减少使用处的代码量。
 */

public class DefaultResponseListener<T> implements OnResponseListener<Result<T>> {
    /**
     * Created lazily on the first onStart and reused if onStart runs again on the same instance.
     */
    private ProgressDialog dialog;
    private Context context;
    private String msg;
    private boolean dialogCancelable = true; //默认对话框可以取消

    private HttpListener<T> httpListener;
    /**
     * Must be non-null whenever httpListener is set, since onSucceed and onFailed call isCanceled
     * on it.
     */
    private AbstractRequest<T> abstractRequest;

    /**
     * @param context         context用来实例化dialog.
     * @param msg             对话框的标题. can null
     * @param httpListener    回调对象
     * @param abstractRequest 对应的请求
     */
    public DefaultResponseListener(Context context, @Nullable String msg, HttpListener<T> httpListener, AbstractRequest<T> abstractRequest) {
        this.context = context;
        this.msg = msg;
        this.httpListener = httpListener;
        this.abstractRequest = abstractRequest;
    }

    public DefaultResponseListener(Context context, @Nullable String msg, boolean dialogCancelable, HttpListener<T> httpListener, AbstractRequest<T> abstractRequest) {
        this.context = context;
        this.msg = msg;
        this.dialogCancelable = dialogCancelable;
        this.httpListener = httpListener;
        this.abstractRequest = abstractRequest;
    }

    /**
     * 如果不想要显示对话框
     *
     * @param httpListener
     * @param abstractRequest
     */
    public DefaultResponseListener(HttpListener<T> httpListener, AbstractRequest<T> abstractRequest) {
        this.httpListener = httpListener;
        this.abstractRequest = abstractRequest;
    }

    /**
     * 开始请求, 这里显示一个dialog.
     */
    @Override
    public void onStart(int what) {
        if (context != null) {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
            }
            // A null msg leaves the title untouched; an empty one gets the default loading title,
            // and any other text is used as is.
            if (msg != null) {
                dialog.setTitle(TextUtils.isEmpty(msg) ? "正在加载中..." : msg);
            }
            dialog.setCancelable(dialogCancelable);  //设置是否可取消
            dialog.setCanceledOnTouchOutside(false); //设置点击外部不取消
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * 成功回调。
     */
    @Override
    public void onSucceed(int what, Response<Result<T>> response) {
        // Any code below 400 counts as success: 200 or 304 reaches onSucceed with the parsed
        // Result, while 404 or 500 goes to onFailed. A canceled request arriving here is also
        // reported through onFailed, whereas onFailed below stays silent when canceled.
        int code = response.responseCode();
        if (httpListener != null && !abstractRequest.isCanceled() && code < 400) {//执行成功才调用
            httpListener.onSucceed(what, response.get());
        } else if (httpListener != null) {
            httpListener.onFailed(what);
        }
    }

    /**
     * 失败回调。
     */
    @Override
    public void onFailed(int what, Response<Result<T>> response) {
        if (httpListener != null) {
            if (!abstractRequest.isCanceled())
                httpListener.onFailed(what);
        }
    }

    /**
     * 结束
     */
    @Override
    public void onFinish(int what) {
        if (dialog != null)
            dialog.dismiss();
        if (httpListener != null) {
            httpListener.onFinish(what);
        }
        // Dropping these references releases the Context and turns later callbacks on this
        // instance into no-ops.
        context = null;
        httpListener = null;
    }
}
