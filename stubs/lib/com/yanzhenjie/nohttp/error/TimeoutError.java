// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.error;

/**
 * A download failure: The server did not answer in time.
 */
public class TimeoutError extends Exception {

    public TimeoutError(String message) {
        super(message);
    }
}
