// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members this app calls, written from its callers; it never pays.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
