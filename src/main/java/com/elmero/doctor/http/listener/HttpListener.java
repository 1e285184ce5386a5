package com.elmero.doctor.http.listener;

import com.elmero.doctor.http.Result;

/**
 * 监听回调，但是对参数进行了一层封装。
 */
public interface HttpListener<T> {

    /**
     * 服务器错误或者非200的响应码执行
     */
    void onFailed(int what);

    /**
     * 执行成功执行该方法
     */
    void onSucceed(int what, Result<T> result);

    /**
     * 结束时执行
     */
    void onFinish(int what);
}
