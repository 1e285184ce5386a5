/*
 * getinstance makes a new helper on each call around an activity and a handler. pay builds the
 * order as key="value" pairs joined by '&' and runs the blocking PayTask.pay on a new thread, so
 * the caller's thread is never held. The handler gets the result on its own looper.
 */
package com.elmero.doctor.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order that the server created to the Alipay SDK and posts its raw result to the
 * handler as what 8.
 */
public class ZFBUtils {

    private Activity activity;
    private Handler handler;

    private ZFBUtils(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public static ZFBUtils getinstance(Activity activity, Handler handler) {
        return new ZFBUtils(activity, handler);
    }

    public void pay(String out_trade_no, String notify_url, String total_fee) {
        // Each value is wrapped in double quotes; the three arguments are inserted exactly as
        // given.
        final String orderInfo = "out_trade_no=\"" + out_trade_no + "\""
                + "&subject=\"专业版\""
                + "&body=\"专业版一年使用权\""
                + "&total_fee=\"" + total_fee + "\""
                + "&notify_url=\"" + notify_url + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
        new Thread() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow returns, which is why it runs here and
                // not on the calling thread.
                String result = new PayTask(activity).pay(orderInfo, true);
                // Message.obtain takes a message from the shared pool; obj carries the raw result
                // text in the form PayResult reads.
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
