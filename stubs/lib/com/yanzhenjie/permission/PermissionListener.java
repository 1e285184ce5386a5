// Stand-in for the AndPermission library (com.yanzhenjie.permission, 1.0 API): only the members this app calls, written from its callers.
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
