// Stand-in for the Alipay SDK (com.alipay.sdk.app): only the members this app calls, written from its callers; it never pays.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * The activity is ignored; no Alipay screen opens.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Always answers as if the user cancelled: status 6001, nothing paid.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
