/*
 * Passes the response body through unchanged as the request's result.
 */
package com.elmero.doctor.http.request;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 服务器返回的字符串原样作为结果。
 */
public class StringRequest extends AbstractRequest<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected String getResult(String result) throws Exception {
        return result;
    }
}
