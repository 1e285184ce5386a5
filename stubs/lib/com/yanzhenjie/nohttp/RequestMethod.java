// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): only the members this app calls, written from its callers.
package com.yanzhenjie.nohttp;

/**
 * Only GET and POST exist here; NoHttp's RequestMethod also has PUT, DELETE, HEAD, PATCH, OPTIONS
 * and others.
 */
public enum RequestMethod {
    GET,
    POST
}
