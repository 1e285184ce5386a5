/*
 * Downloads an APK from the URL passed in the start intent and shows its progress in a single
 * status-bar notification with id 0. onStartCommand reads the "url" extra and calls
 * downForNotifications, which builds the notification, clears the target file, checks free space
 * and queues a NoHttp download request. The download listener only posts messages to the handler,
 * which updates the notification; on finish the listener also opens the system installer. Error
 * notifications carry a PendingIntent that restarts this service with the same URL, so tapping one
 * retries the download.
 */
package com.elmero.doctor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.elmero.doctor.R;
import com.elmero.doctor.nohttp.CallServer;

import java.io.File;

/**
* 下载安装包，并在通知栏显示进度
*/
public class DownNewApkService extends Service {

    /**
     * Held so onDestroy can cancel a running download; it stays null when the space check fails.
     */
    private DownloadRequest mDownloadRequest;
    /*
     * 更新图标需要的
     */
    private NotificationManager mNotificationManager;
    /**
     * Built once per download by initNotify and then reused, so every later notify keeps the icon,
     * time and lights set there and only changes title, text and progress.
     */
    private NotificationCompat.Builder mBuilder;
    private int updateTotalSize;
    private boolean isStop;
    private String apkurl;

    /*
     * 下载
     */
    private File updateDir = null;
    private File updateFile = null;

    /**
     * Handler message codes; MSG_UPDATE messages carry the percentage in arg1.
     */
    private final static int MSG_UPDATE = 0;
    private final static int MSG_COMPLETE = 1;
    protected static final int MSG_ERROR = 2;
    private static final int MSG_NONET = 3;
    private static final int MSG_NO_SPACE = 4;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a non-empty "url" extra starts a download; a null intent, missing extras or an
        // empty URL do nothing.
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                apkurl = bundle.getString("url", "");
                if (!TextUtils.isEmpty(apkurl)){
                    downForNotifications();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 使用通知栏显示下载进度
     */
    protected void downForNotifications() {
        // Order matters: the notify helpers need the builder and manager from initNotify, and
        // checkSpace reads updateDir, which initUpdateFile sets.
        initNotify();
        showProgressNotify();
        initUpdateFile();
        if (checkSpace()) {
            mDownloadRequest = NoHttp.createDownloadRequest(apkurl, // 下载地址。
                    updateDir.getAbsolutePath(), // 保存的文件夹。
                    "QuestionBank.apk"  , // 文件名
                    true, // 如果文件已经存在，继续之前的进度下载。
                    true); // 文件已存在时删除旧文件。
            // Queued with what 0; every result comes back through downloadListener.
            CallServer.getDownloadInstance().add(0, mDownloadRequest, downloadListener);
        }else{
            handler.sendEmptyMessage(MSG_NO_SPACE);
        }
    }
    /*
     * 发送通知到通知栏
     */
    protected void showNotify(String title,String str ,String more) {
        mBuilder.setContentTitle(title)
                .setContentText(str)
                .setTicker(more)
                .setAutoCancel(true).setProgress(0, 0, false)// 进度条消失
                .setDefaults(Notification.DEFAULT_VIBRATE);
        // Tapping the notification restarts this service with the same URL, which runs
        // downForNotifications again; FLAG_ONE_SHOT lets this intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(),
                0,
                new Intent(getApplicationContext(), DownNewApkService.class).putExtra("url", apkurl),
                PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pendingIntent);
        // Reuses id 0, so this replaces the progress notification rather than adding a second
        // entry.
        mNotificationManager.notify(0, mBuilder.build());
    }

    protected void showIntentActivityNotify() {
        mBuilder.setContentTitle("执考练吧")
                .setContentText("下载完成")
                .setTicker("下载完成")
                .setAutoCancel(true).setProgress(0, 0, false);// 进度条消失

        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * 初始化下载目录，删除已存在的安装包
     */
    protected void initUpdateFile() {
        updateDir = new File(FileUtils.getPath()+"download/");
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
        // Same folder and file name that downForNotifications passes to the download request, so
        // deleting here removes any earlier package before the new download starts.
        updateFile = new File(updateDir.getPath(), "QuestionBank.apk");
        if (updateFile.exists()) {
            updateFile.delete();
        }
    }

    /**
     * 显示下载开始的通知
     */
    private void showProgressNotify() {
        mBuilder.setContentTitle("正在下载").setContentText("进度:").setTicker(
                "开始下载");
        // The bar stays indeterminate until the first MSG_UPDATE gives it a 0 to 100 value.
        mBuilder.setProgress(0, 0, true);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * 初始化通知
     */
    private void initNotify() {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Service.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setWhen(System.currentTimeMillis())// 设置该通知发生的时间
                .setContentIntent(getDefalutIntent(0))// 设置该通知的Intent
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(
                R.mipmap.ic_launcher);
    }

    /**
     * Wraps an empty Intent with request code 1; it is the content intent until showNotify
     * replaces it with the retry intent.
     */
    public PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                new Intent(), flags);
        return pendingIntent;
    }

    @Override
    public void onDestroy() {
        // Cancelling both the request and notification id 0 ties the download and its notification
        // to the service's lifetime.
        if (mDownloadRequest != null){
            mDownloadRequest.cancel();
        }
        super.onDestroy();
        isStop = true;
        if (mNotificationManager != null) {
            mNotificationManager.cancel(0);
        }
    }

    /**
     * 检查空间大小
     *
     * @return
     */
    private boolean checkSpace() {
        try {
            // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
            // give 4,096,000; the check passes only when that exceeds updateTotalSize, and any
            // StatFs failure counts as not enough space.
            StatFs statfs = new StatFs(updateDir.getPath());
            long blockSize = statfs.getBlockSize();
            long nSDFreeSize = statfs.getAvailableBlocks() * blockSize;
            if (nSDFreeSize > updateTotalSize) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it binds to the
     * looper of the thread that creates the service, the main thread for Android services;
     * listener callbacks post here instead of touching the notification directly.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:// 更新进度条
                    int progress = msg.arg1;
                    // A maximum of 100 matches the percentage passed through arg1, e.g. arg1 42
                    // draws the bar 42% full.
                    mBuilder.setProgress(100, progress, false);
                    mNotificationManager.notify(0, mBuilder.build());
                    break;
                case MSG_COMPLETE:// 下载完成
                    showIntentActivityNotify();
                    break;
                case MSG_ERROR:// 显示出错信息
                    showNotify("下载错误", "请重新尝试下载", "下载出错");
                    break;
                case MSG_NONET:
                    showNotify("网络异常", "请检测是否已经连接网络，如已连接，点击重新下载", "网络异常");
                    break;
                case MSG_NO_SPACE:
                    showNotify("存储空间不足", "存储空间不足，请重新尝试下载", "存储空间不足");
                    break;
            }
        };
    };

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadError(int what, Exception exception) {
            // 删除不完整的文件。
            updateFile.delete();
            handler.sendEmptyMessage(MSG_ERROR); //请重新尝试下载
        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long SpeedInByte) {
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }

        @Override
        public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {

        }

        @Override
        public void onFinish(int what, String filePath) {
            // 跳转APP安装页面，传入文件路径，下载完成。
            Intent intent = new Intent();
            // Opens the system package installer on the downloaded file; FLAG_ACTIVITY_NEW_TASK is
            // required because a Service context has no activity task to start into.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(new File(filePath)),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Posted after the installer is launched, so the notification then switches from
            // progress to the completed text.
            handler.sendEmptyMessage(MSG_COMPLETE);
        }

        @Override
        public void onCancel(int what) {

        }
    };
}
