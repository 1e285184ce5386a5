// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on a fixed number of worker threads and delivers their callbacks on the main
 * thread. A request canceled before it starts gets no callbacks; one canceled while it runs gets
 * only onFinish.
 */
public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> requests = new ArrayList<Request<?>>();

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp-Request");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (requests) {
            requests.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(what, request, listener);
            }
        });
    }

    private <T> void perform(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (request.isCanceled()) {
            remove(request);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        Response<T> result;
        try {
            result = request.execute();
        } catch (Exception e) {
            result = new Response<T>(null, 0, e);
        }
        final Response<T> response = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                remove(request);
                if (!request.isCanceled()) {
                    if (response.exception == null) {
                        listener.onSucceed(what, response);
                    } else {
                        listener.onFailed(what, response);
                    }
                }
                listener.onFinish(what);
            }
        });
    }

    private void remove(Request<?> request) {
        synchronized (requests) {
            requests.remove(request);
        }
    }

    public void cancelBySign(Object sign) {
        synchronized (requests) {
            for (Request<?> request : requests) {
                if (sign != null && sign.equals(request.getCancelSign())) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (requests) {
            for (Request<?> request : requests) {
                request.cancel();
            }
        }
    }

    /**
     * Ends the worker threads; requests still waiting are dropped.
     */
    public void stop() {
        executor.shutdownNow();
    }
}
