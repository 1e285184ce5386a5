/*
 * Runs one HTTP call through PayUtil on a new thread and reports the outcome to the caller's
 * Handler as a Message.
 */
package com.elmero.doctor.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmero.doctor.api.Api;
import com.elmero.doctor.wx.PayUtil;

/**
 * Sends one request on a worker thread. md 2031 POSTs body as JSON, 2032 GETs. A reply goes into
 * Api.data and comes as what 2033 with the body under "result"; a failure comes as 1001.
 */
public class SendData {

    public static void startSent(final String url, final String body, final Handler handler, final int md) {
        new Thread() {
            @Override
            public void run() {
                byte[] reply = null;
                // Any md other than 2031 or 2032 sends nothing and leaves reply null, which
                // reports 1001.
                if (md == 2031) {
                    reply = PayUtil.httpPost(url, body);
                } else if (md == 2032) {
                    reply = PayUtil.httpGet(url);
                }
                Message msg = Message.obtain();
                if (reply != null) {
                    // The reply bytes are decoded with the platform's default charset.
                    String result = new String(reply);
                    // Api.data is set on the worker thread before the message is sent, so the
                    // handler can read it when 2033 arrives.
                    Api.data = result;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    msg.what = 2033;
                } else {
                    msg.what = 1001;
                }
                // The message is handled on the handler's own thread, so UI work belongs in its
                // handleMessage.
                handler.sendMessage(msg);
            }
        }.start();
    }
}
