/*
 * Base NoHttp request that turns each response into a Result<T>, leaving only the body-to-T
 * conversion to subclasses through getResult.
 */
package com.elmero.doctor.http.request;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.tools.MultiValueMap;
import com.elmero.doctor.http.Result;

import java.util.List;
import java.util.Map;

/**
 * 抽象请求，提供最基本的参数与基本的方法，让Request类减少代码量。
 */
public abstract class AbstractRequest<T> extends RestRequest<Result<T>> {

    public AbstractRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /**
     * 遍历请求参数，子类可以重写该方法来改变参数
     */
    @Override
    public void onPreExecute() {
        MultiValueMap<String, Object> multiValueMap = getParamKeyValues();
        for (Map.Entry<String, List<Object>> paramsEntry : multiValueMap.entrySet()) {
            String key = paramsEntry.getKey();
        }
    }

    /**
     * There are three outcomes. A 200 with a non-empty body is decoded to a string and passed to
     * getResult. A code of 400 or more yields a failed Result with a server-error message.
     * Anything else, such as 200 with an empty body or 204, yields a successful Result with null
     * data.
     */
    @Override
    public Result<T> parseResponse(Headers responseHeaders, byte[] responseBody) {
        String result = null;
        int responseCode = responseHeaders.getResponseCode();

        // 响应码200
        if (responseCode == 200 && responseBody != null && responseBody.length > 0) {
            result = StringRequest.parseResponseString(responseHeaders, responseBody);
            Logger.i(result);
        } else if (responseCode >= 400) {
            String error = "服务器发生错误，请稍后重试";
            return new Result<>(false, null, responseHeaders, error);
        }

        // If getResult throws, the Result is marked failed with a data-format error message
        // instead of letting the exception escape.
        try {
            if (result != null) {
                T t = getResult(result);
                return new Result<>(true, t, responseHeaders, null);
            } else {
                return new Result<>(true, null, responseHeaders, null);
            }

        } catch (Exception e) {
            return new Result<>(false, null, responseHeaders, "服务器返回数据格式错误，请稍后重试");
        }

    }

    /**
     * 如果你有一些数据加工逻辑，例如数据转换，一些异常信息处理可以再这里做。
     *
     * @param result
     * @return
     */
    protected abstract T getResult(String result) throws Exception;

}
