/*
 * Turns the response body into an object of the class given at construction, using fastjson, and
 * returns it as the request's result.
 */
package com.elmero.doctor.http.request;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 把服务器返回的JSON解析成指定类型的对象。
 */
public class EntityRequest<T> extends AbstractRequest<T> {

    private Class<T> clazz;

    public EntityRequest(String url, RequestMethod requestMethod, Class<T> clazz) {
        super(url, requestMethod);
        this.clazz = clazz;
    }

    @Override
    protected T getResult(String result) throws Exception {
        // Malformed JSON makes parseObject throw, and the exception leaves this method unhandled.
        return JSON.parseObject(result, clazz);
    }
}
