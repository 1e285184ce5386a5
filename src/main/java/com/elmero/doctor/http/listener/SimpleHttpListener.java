/*
 * Partial HttpListener where only onSucceed must be written; onFailed and onFinish do nothing
 * unless a subclass overrides them.
 */
package com.elmero.doctor.http.listener;

import com.elmero.doctor.http.Result;

/**
 * 这里对HttpListener接口封装一层。<br/>
 * 如果不是很关注onFinish、onFailed,那么使用这个可以减少代码量。
 *
 */
public abstract class SimpleHttpListener<T> implements HttpListener<T> {


    @Override
    public abstract void onSucceed(int what, Result<T> result);

    @Override
    public void onFailed(int what) {

    }

    @Override
    public void onFinish(int what) {

    }
}
