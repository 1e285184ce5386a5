/*
 * Receives the raw NoHttp Response on success or on failure.
 */
package com.elmero.doctor.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

public interface HttpListener<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

}
