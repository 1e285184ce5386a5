// Stand-in for the AndPermission library (com.yanzhenjie.permission, 1.0 API): only the members this app calls, written from its callers.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions on Activity.requestPermissions / checkSelfPermission. The result reaches
 * the activity's onRequestPermissionsResult, which hands it to
 * {@link #onRequestPermissionsResult(int, String[], int[], PermissionListener)}.
 */
public class AndPermission {

    /**
     * This calls Context.checkSelfPermission on every Android version. AndPermission returns true
     * below Android 6.0 without checking.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * Calls onSucceed with all permissions when every one was granted, else onFailed with the
     * denied ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    /**
     * True when any of the denied permissions was refused with "don't ask again", so the system
     * will not ask for it any more.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A dialog explaining the request: continuing resumes it, refusing cancels it.
     */
    public static AlertDialog rationaleDialog(Context context, final Rationale rationale) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("友好提醒")
                .setMessage("您已拒绝过我们申请授权，请您同意授权，否则功能无法正常使用！")
                .setPositiveButton("好，给你", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                })
                .create();
    }

    /**
     * A dialog offering the app's system settings page, opened for result with requestCode.
     */
    public static AlertDialog defaultSettingDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("权限申请失败")
                .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                .setPositiveButton("好，去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /**
     * One request being built: with(activity).requestCode(..).permission(..).rationale(..).send().
     */
    public static class Request {

        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener rationaleListener) {
            this.rationaleListener = rationaleListener;
            return this;
        }

        /**
         * Asks the system for the permissions not yet granted. When the system says to explain a
         * permission first and a RationaleListener is set, the listener gets the paused request
         * instead. With everything granted already, the result is reported at once.
         */
        public void send() {
            // This path runs on every Android version. AndPermission reports the permissions as
            // granted at once below Android 6.0, where Activity has no checkSelfPermission or
            // requestPermissions.
            List<String> missing = new ArrayList<String>();
            boolean explain = false;
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                    explain |= activity.shouldShowRequestPermissionRationale(permission);
                }
            }
            if (missing.isEmpty()) {
                int[] results = new int[permissions.length];
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            } else if (explain && rationaleListener != null) {
                rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                    @Override
                    public void resume() {
                        activity.requestPermissions(permissions, requestCode);
                    }

                    @Override
                    public void cancel() {
                        int[] results = new int[permissions.length];
                        for (int i = 0; i < permissions.length; i++) {
                            results[i] = activity.checkSelfPermission(permissions[i]);
                        }
                        activity.onRequestPermissionsResult(requestCode, permissions, results);
                    }
                });
            } else {
                activity.requestPermissions(permissions, requestCode);
            }
        }
    }
}
