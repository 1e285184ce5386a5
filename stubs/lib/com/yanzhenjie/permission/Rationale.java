// Stand-in for the AndPermission library (com.yanzhenjie.permission, 1.0 API): only the members this app calls, written from its callers.
package com.yanzhenjie.permission;

/**
 * The paused request handed to a RationaleListener: resume asks the system, cancel reports the
 * permissions as denied.
 */
public interface Rationale {

    void resume();

    void cancel();
}
