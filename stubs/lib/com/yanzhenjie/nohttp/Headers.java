// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The response code and headers of one response.
 */
public class Headers {

    private final int responseCode;
    private final Map<String, List<String>> fields = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    public Headers(int responseCode, Map<String, List<String>> headerFields) {
        this.responseCode = responseCode;
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if (entry.getKey() != null) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The first value of the Content-Type header, or null.
     */
    public String getContentType() {
        List<String> values = fields.get("Content-Type");
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
