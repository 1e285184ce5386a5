/*
 * Wraps one shared NoHttp request queue behind a lazily built singleton. Callers submit typed
 * requests with a what code and a listener, and each listener is wrapped in a
 * DefaultResponseListener, optionally given a context and message text. Requests can be cancelled
 * by sign or all at once. A separate download queue is created on first request and then reused.
 */
package com.elmero.doctor.http;

import android.content.Context;
import android.support.annotation.StringRes;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.elmero.doctor.http.listener.DefaultResponseListener;
import com.elmero.doctor.http.listener.HttpListener;
import com.elmero.doctor.http.request.AbstractRequest;

/**
 * <p>数据请求.</p>
 */
public class NoHttpUtils {
    private static NoHttpUtils instance;
    private RequestQueue requestQueue;
    private DownloadQueue downloadQueue;

    private NoHttpUtils() {
        // The queue is built once, with a thread pool of five. The private constructor keeps
        // construction inside getInstance.
        requestQueue = NoHttp.newRequestQueue(5);
    }

    /**
     * The method is synchronized and also re-checks under a class lock, so concurrent first calls
     * build exactly one instance and one queue.
     */
    public static synchronized NoHttpUtils getInstance() {
        if (instance == null) {
            synchronized (NoHttpUtils.class) {
                if (instance == null) {
                    instance = new NoHttpUtils();
                }
            }
        }
        return instance;
    }

    public <T> void add(int what, AbstractRequest<T> request, HttpListener<T> httpListener) {
        requestQueue.add(what, request, new DefaultResponseListener<>(httpListener, request));
    }

    /**
     * Resolves the string resource through the context, then passes the text on just as the String
     * overload does.
     */
    public <T> void add(Context context, @StringRes int resId, int what, AbstractRequest<T> request,
                        HttpListener<T> httpListener) {
        requestQueue.add(what, request, new DefaultResponseListener<>(context, context.getString(resId),
                httpListener, request));
    }

    public <T> void add(Context context, String msg, int what, AbstractRequest<T> request,
                        HttpListener<T> httpListener) {
        requestQueue.add(what, request, new DefaultResponseListener<>(context, msg, httpListener, request));
    }

    public <T> void add(Context context, String msg, boolean dialogCancelable, int what, AbstractRequest<T> request,
                        HttpListener<T> httpListener) {
        requestQueue.add(what, request, new DefaultResponseListener<>(context, msg,
                dialogCancelable, httpListener, request));
    }

    /**
     * Cancels only the requests whose sign matches the given object.
     */
    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }

    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * Created on the first call and returned on every later call; this method takes no lock.
     */
    public DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

}
