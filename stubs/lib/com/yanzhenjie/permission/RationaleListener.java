// Stand-in for the AndPermission library (com.yanzhenjie.permission, 1.0 API): only the members this app calls, written from its callers.
package com.yanzhenjie.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
