// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

import org.json.JSONObject;

/**
 * Factory of requests and queues.
 */
public class NoHttp {

    /**
     * Nothing to set up: requests run on HttpURLConnection, which needs no context.
     */
    public static void initialize(Context context) {
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    /**
     * A body that is not a JSON object (an empty one included) makes the request fail.
     */
    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod requestMethod) {
        return new RestRequest<JSONObject>(url, requestMethod) {
            @Override
            public JSONObject parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
                return new JSONObject(StringRequest.parseResponseString(responseHeaders, responseBody));
            }
        };
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }
}
