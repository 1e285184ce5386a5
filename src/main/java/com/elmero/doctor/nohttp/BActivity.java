/*
 * Sends requests through the shared CallServer queue with this activity as their cancel sign, so
 * onDestroy can cancel all of them at once with cancelBySign.
 */
package com.elmero.doctor.nohttp;

import android.app.Activity;

import com.yanzhenjie.nohttp.rest.Request;

/**
 * 发请求的Activity基类：请求以本Activity为取消标记，Activity销毁时取消它的请求。
 */
public abstract class BActivity extends Activity {

    public <T> void request(int what, Request<T> request, boolean canCancel, boolean isLoading,
                            String loadingMsg, HttpListener<T> callback) {
        // The sign must be set before the request is queued, or cancelBySign(this) in onDestroy
        // would not find it.
        request.setCancelSign(this);
        CallServer.getRequestInstance().add(this, what, request, callback, canCancel, isLoading, loadingMsg);
    }

    @Override
    protected void onDestroy() {
        CallServer.getRequestInstance().cancelBySign(this);
        super.onDestroy();
    }
}
