/*
 * Collects static helpers for the app's screens: device and package queries, input checks,
 * unzipping the downloaded database, the purchase check, sharing, dialing and update checks. The
 * purchase check reads the stored key through PerferencesUtil and maps it with isgo. The update
 * check and getIcon fetch over HTTP with PayUtil.httpGet. getAppUpdateInfo does its network work
 * on a new thread and moves to the UI thread for the dialog, while getIcon runs on whatever thread
 * calls it.
 */
package com.elmero.doctor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elmero.doctor.api.AppApplication;
import com.elmero.doctor.asynctask.MyUMShareListener;
import com.elmero.doctor.wx.PayUtil;
import com.umeng.socialize.ShareAction;
import com.zklb.update.ExitInterface;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util {

    /** what isgo gives for the paid key */
    private static final int PAID = 188753766;

    public static boolean isNetwork(Context context) {
        return NetWorkUtil.networkCanUse(context);
    }

    /**
     * The device id, or the Android id where the phone gives none; "" when neither is known.
     */
    public static String getPhoneIEMI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission getDeviceId throws SecurityException, which is
            // caught so the code falls back to the Android id.
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        // An empty or null device id, as on devices without telephony, also falls back.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package data; NameNotFoundException gives null,
            // which each caller turns into a default.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the running app's version name, "" when unknown
     */
    public static String getVersionNAME(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static boolean isMobileNO(String mobile) {
        // Eleven digits, starting with 1 and with a second digit of 3 to 9: "15000000000" passes,
        // "12345678901" fails on the 2, and a "+86" prefix fails.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * Unpacks the zip that was downloaded into AppApplication.PATH into destDir.
     */
    public static void unZipDB(Context context, String zipName, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(AppApplication.PATH, zipName)));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are taken as paths under dest, so folders inside the zip become
                // subfolders.
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for each file too, since a zip need not list its folder
                // entries, or list them before their files.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each file gets exactly its own bytes.
                    while ((len = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Maps the stored purchase key: the paid key 17453 gives 188753766, any other key gives 0.
     */
    public static int isgo(int key) {
        return key == 17453 ? PAID : 0;
    }

    /**
     * The purchase check. True when the stored key says paid; otherwise shows the purchase
     * prompt, whose yes sends 2035 to handler, and returns false.
     */
    public static boolean isPay(Activity activity, Handler handler) {
        // When "iskey" was never stored the default 10086 is read, which isgo maps to 0, so the
        // prompt shows.
        int key = PerferencesUtil.getinstance(activity).getInt("iskey", 10086);
        if (isgo(key) == PAID) {
            return true;
        }
        // The method returns false right after showing the dialog, so a purchase is learned from
        // the handler message, not from this return value.
        PromptManager.PromptDialog(activity, "此功能需要购买专业版后才能使用，是否立即购买？",
                "立即购买", "稍后再说", handler, 2);
        return false;
    }

    /**
     * Turns the line breaks of a question text into HTML breaks for Html.fromHtml.
     */
    public static String changeText(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced first, since the other order would leave a stray "\r" before each
        // break; "a\r\nb\nc" becomes "a<br/>b<br/>c".
        return text.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /**
     * Shares the invite code through the share SDK.
     */
    public static void shareApp(int inviteCode, Activity activity) {
        String text = "我在用" + getApplicationName(activity) + "练习执业医师考试题，注册时填写我的邀请码"
                + inviteCode + "，一起来练习吧！";
        new ShareAction(activity).withText(text).setCallback(new MyUMShareListener(activity)).share();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void callIntent(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; the returned info is not used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** @return true when the Alipay app is installed */
    public static boolean isInstallzfb(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    /** @return true when the WeChat app is installed */
    public static boolean isInstallWeiXin(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * Asks the update server for the latest version on a worker thread. When it is newer than the
     * running one, a dialog offers it; consent starts DownNewApkService with the APK's url. When
     * isForce is true the dialog cannot be dismissed and declining exits the app through the
     * activity's ExitInterface.
     */
    public static void getAppUpdateInfo(final Activity activity, final String url, final String appKey,
                                        final boolean isForce) {
        new Thread() {
            @Override
            public void run() {
                byte[] reply = PayUtil.httpGet(url + "?appKey=" + appKey);
                if (reply == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(new String(reply));
                    // versionCode and url are required: if either is missing, getInt or getString
                    // throws and the catch below ends the check without a dialog, while
                    // versionName and content fall back to "".
                    final int versionCode = json.getInt("versionCode");
                    final String versionName = json.optString("versionName");
                    final String apkUrl = json.getString("url");
                    final String content = json.optString("content");
                    PackageInfo info = getPackageInfo(activity);
                    // Only a strictly higher code prompts: 12 on the server against 11 installed
                    // shows the dialog, and 11 against 11 does nothing.
                    if (info == null || versionCode <= info.versionCode) {
                        return;
                    }
                    // The dialog is built on the UI thread because views cannot be touched from
                    // this worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have begun finishing while the request ran, and a
                            // dialog shown on it then would fail.
                            if (activity.isFinishing()) {
                                return;
                            }
                            // setCancelable(!isForce) means back presses and outside taps cannot
                            // close a forced update.
                            new AlertDialog.Builder(activity)
                                    .setTitle("发现新版本 " + versionName)
                                    .setMessage(content)
                                    .setCancelable(!isForce)
                                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(activity, DownNewApkService.class);
                                            intent.putExtra("url", apkUrl);
                                            activity.startService(intent);
                                        }
                                    })
                                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Without force, or when the activity does not
                                            // implement ExitInterface, declining just closes the
                                            // dialog.
                                            if (isForce && activity instanceof ExitInterface) {
                                                ((ExitInterface) activity).exitApp();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Downloads the user's avatar and saves it as fileName in the app's cache folder.
     */
    public static void getIcon(String url, Context context, String fileName, Handler handler) {
        // The download happens on the calling thread before this returns; a null reply returns
        // early and leaves any earlier file untouched.
        byte[] icon = PayUtil.httpGet(url);
        if (icon == null) {
            return;
        }
        // The file goes into a "cache" folder under getFilesDir, not getCacheDir, so the system
        // does not clear it when storage runs low.
        File file = new File(new File(context.getFilesDir(), "cache"), fileName);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(icon);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A write failure only prints the stack trace, and a partly written file may remain.
            e.printStackTrace();
        }
    }
}
