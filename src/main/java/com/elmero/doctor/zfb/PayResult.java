/*
 * The constructor splits the raw text on ';' and keeps the braced values of resultStatus and
 * result, skipping every other part. Null or empty input leaves both fields null, and so does a
 * text that lacks a key.
 */
package com.elmero.doctor.zfb;

import android.text.TextUtils;

/**
 * Reads the Alipay SDK's result text: resultStatus={..};memo={..};result={..}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String param : rawResult.split(";")) {
            // resultStatus has to be tested first because it also starts with "result".
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between key={ and the last '}' of that part; e.g. result={ok} gives ok.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
