/*
 * httpGet and httpPost each open a connection with a 5 s connect timeout and a 10 s read timeout,
 * send their request, and pass the connection to readBody. readBody returns the body only for
 * status 200 and disconnects on every path. Any exception is printed and turned into null, so a
 * caller sees a non-200 status and a network failure alike as null.
 */
package com.elmero.doctor.wx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for worker threads: the reply body on HTTP 200, otherwise null.
 */
public class PayUtil {

    public static byte[] httpGet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs body as JSON.
     */
    public static byte[] httpPost(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // A null body still sends an empty POST; closing the stream ends the request before
            // the response is read.
            if (body != null) {
                os.write(body.getBytes("UTF-8"));
            }
            os.close();
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readBody(HttpURLConnection conn) throws Exception {
        try {
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until the end of the stream and keeps the whole body in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on the early return, on success and on a read failure alike.
            conn.disconnect();
        }
    }
}
