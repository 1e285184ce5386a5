// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members this app calls, written from its callers; it never pays.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * @return false: no WeChat app is reached, so nothing is paid
     */
    boolean sendReq(PayReq req);
}
