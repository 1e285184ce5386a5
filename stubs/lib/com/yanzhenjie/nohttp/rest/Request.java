// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request on HttpURLConnection. Params go in the query string for GET and as an
 * x-www-form-urlencoded body for POST; a POST with a FileBinary param is multipart/form-data; a
 * body set by setDefineRequestBodyForJson is sent as application/json (params then go in the
 * query string).
 */
public abstract class Request<T> {

    private static final int TIMEOUT = 10000;

    private final String url;
    private final RequestMethod method;
    private final MultiValueMap<String, Object> params = new MultiValueMap<String, Object>();
    private String jsonBody;
    private Object cancelSign;
    private volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, String value) {
        params.add(key, value);
    }

    public void add(String key, int value) {
        params.add(key, Integer.toString(value));
    }

    public void add(String key, FileBinary binary) {
        params.add(key, binary);
    }

    public void setDefineRequestBodyForJson(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return params;
    }

    /**
     * Called on the worker thread just before the request is sent.
     */
    public void onPreExecute() {
    }

    /**
     * Turns the response into the result handed to the listener; an exception makes the request
     * fail.
     */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    /**
     * Sends the request and reads the whole response (the error stream for codes of 400 and
     * above). Throws when no response arrives.
     */
    Response<T> execute() throws IOException {
        onPreExecute();
        boolean multipart = false;
        for (List<Object> values : params.values()) {
            for (Object value : values) {
                if (value instanceof FileBinary) {
                    multipart = true;
                }
            }
        }
        String fullUrl = url;
        byte[] body = null;
        String contentType = null;
        if (method == RequestMethod.GET || jsonBody != null) {
            String query = urlEncoded();
            if (query.length() > 0) {
                fullUrl += (url.contains("?") ? "&" : "?") + query;
            }
            if (jsonBody != null) {
                body = jsonBody.getBytes("UTF-8");
                contentType = "application/json; charset=utf-8";
            }
        } else if (multipart) {
            String boundary = "NoHttpBoundary" + System.currentTimeMillis();
            body = multipart(boundary);
            contentType = "multipart/form-data; boundary=" + boundary;
        } else {
            body = urlEncoded().getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
        }

        // The connection sends and saves no cookies and uses no response cache. NoHttp by default
        // keeps cookies in its own store and applies its HTTP cache.
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] responseBody = new byte[0];
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                in.close();
                responseBody = bytes.toByteArray();
            }
            Headers headers = new Headers(code, connection.getHeaderFields());
            try {
                return new Response<T>(parseResponse(headers, responseBody), code, null);
            } catch (Exception e) {
                return new Response<T>(null, code, e);
            }
        } finally {
            connection.disconnect();
        }
    }

    private String urlEncoded() throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
            for (Object value : entry.getValue()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
            for (Object value : entry.getValue()) {
                out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                if (value instanceof FileBinary) {
                    FileBinary binary = (FileBinary) value;
                    // Every file part is sent as application/octet-stream here. NoHttp uses the
                    // content type that the binary carries.
                    out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + binary.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes("UTF-8"));
                    binary.writeTo(out);
                } else {
                    out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + value)
                            .getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
