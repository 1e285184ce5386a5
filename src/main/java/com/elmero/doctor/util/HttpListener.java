package com.elmero.doctor.util;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * <p>回调函数。</p>
 */
public interface HttpListener<T> {

    /**
     * 成功回调。
     */
    void onSucceed(int what, Response<T> response);

    /**
     * 失败回调。
     */
    void onFailed(int what, Response<T> response);

}
