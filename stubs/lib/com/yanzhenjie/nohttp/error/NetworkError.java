// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp.error;

/**
 * A download failure: No connection to the server, or the connection broke.
 */
public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
