/*
 * Shows a PDF passed in by URL, keeping a copy in an app cache sub-folder chosen by the saved job
 * index. onCreate reads the intent extras and calls getPDF, which makes the folder and hands off
 * to downPdf. Online, the download manager fetches the file, updates the progress text, and opens
 * the saved copy through isPdfExists. Offline, it opens an existing cached copy or reports failure
 * through the handler. The flag field gates the back key, the next button asks QuestionUtils for
 * the next questions, and onDestroy deletes the downloaded copy.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.elmero.doctor.util.ActivityManager;
import com.elmero.doctor.util.NetWorkUtil;
import com.elmero.doctor.util.NoHttpDownManager;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionUtils;

import java.io.File;

public class PDFActivity extends Activity implements View.OnClickListener {

    /**
     * Both fields are static, so every instance shares them and each onCreate overwrites them.
     */
    private static String fileName;//文件名
    private static String extension;//下载地址
    private PDFView pdfView;
    private RelativeLayout rl_loading;
    private String pathPDF;
    private int suitnumber;
    private TextView tv_load;
    private Button bt_next;
    private Button bt_back;
    private int position;
    /**
     * Set true by the handler's 1001 case and by both download end callbacks. onKeyDown reads it
     * to allow or refuse the back key.
     */
    private Boolean flag = false;//标识pdf是否加载完毕
    private String filePath;
    /**
     * Created while the activity is built on the main thread, so messages are handled there and
     * may touch views. 1001 comes from downPdf. The same handler is given to
     * QuestionUtils.getGoodChildQuestion from the next button.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    flag = true;
                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(PDFActivity.this, "网络异常，请联网重试或继续做题");

                    break;
                case 2012:
                    // Hides the overlay that onClick showed for the next button before moving on.
                    rl_loading.setVisibility(View.GONE);
                    Intent questionIntent = new Intent(getApplicationContext(), GoodChildQuestionActivity.class);
                    // Forwards the position extra received in onCreate unchanged.
                    questionIntent.putExtra("position", position);
                    startActivity(questionIntent);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        initView();
        //加载路径
        int jobIndex = PerferencesUtil.getinstance(this).getInt("jobIndex", 0);
        // Relative sub-path keyed by the saved job index. For example, jobIndex 2 gives "2/cglx/",
        // which onCreate appends to the cache dir path after a "/".
        pathPDF = jobIndex + "/cglx/";
        extension = (String) getIntent().getExtras().get("extension");
        // The name is everything after the last "/". For example, "a/b/c.pdf" gives "c.pdf". With
        // no "/", lastIndexOf returns -1, so the whole string is kept.
        fileName = extension.substring(extension.lastIndexOf("/") + 1);
        // The extra is cast to Integer and unboxed, so a missing "suitnumber" or "position" throws
        // here.
        suitnumber = (Integer) getIntent().getExtras().get("suitnumber");
        position = (Integer) getIntent().getExtras().get("position");
        rl_loading.setVisibility(View.VISIBLE);
        tv_load.setText("正在缓冲...");
        // The folder path ends in "/" so downPdf can append the file name directly, for example
        // "<cache>/2/cglx/c.pdf".
        getPDF(fileName, getExternalCacheDir().getPath() + "/" + pathPDF, extension);
        ActivityManager.getInstance().addReviewActivity(this);
    }

    //创建缓存目录并下载pdf
    private void getPDF(String fileName, String path, String extension) {
        File filemk = new File(path);
        if (!filemk.exists()) {
            filemk.mkdirs();
        }
        // Blocks the back key until the download finishes or fails, or until the offline case
        // reports failure.
        flag = false;//设置为未加载完毕
        downPdf(extension, fileName, path);
    }

    //下载pdf文件，无网络时加载本地已有文件
    private void downPdf(String extension, String fileNames, String path) {
        if (isNetwork(PDFActivity.this)) {
            // Only this branch stores filePath; onDestroy deletes the file it names.
            filePath = path + fileNames;
            rl_loading.setVisibility(View.VISIBLE);
            //配置url和下载文件的路径以及文件名
            DownloadRequest mDownloadRequest = NoHttp.createDownloadRequest(extension, path, fileNames, false, true);
            NoHttpDownManager.getInstance(getApplicationContext()).download(mDownloadRequest, new NoHttpDownManager.DownListener() {
                public void downingFinishing(String savedPath) {

                    flag = true;//下载完毕
                    rl_loading.setVisibility(View.GONE);

                    // savedPath is the path the download manager reports for the saved file.
                    isPdfExists(savedPath);

                }

                public void downingFails(String msg) {
                    flag = true;
                    rl_loading.setVisibility(View.GONE);
                    //文件下载失败，打印失败信息
                    PromptManager.showToast(PDFActivity.this, msg, R.drawable.false_prompt);
                }

                public void downing(int value) {
                    //下载进度打印
                    tv_load.setText("正在缓冲 " + value + "%");

                }

                @Override
                public void isDowning(boolean flag) {

                }
            });
        } else {
            // Looks for the same folder and name that an earlier online download would have
            // written.
            File file = new File(path, fileNames);
            if (file.exists()) {
                pdfView.fromFile(file)
                        .showMinimap(false)
                        .enableSwipe(true)
                        .load();
            } else {
                handler.sendEmptyMessage(1001);
            }
        }
    }

    private void initView() {
        //pdf加载控件
        pdfView = (PDFView) findViewById(R.id.pdfview);
        pdfView.setOrientation(0);
        //加载背景布局
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_next.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        //缓冲进度
        tv_load = (TextView) findViewById(R.id.tv_load);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // The overlay stays up until the handler's 2012 case hides it.
                rl_loading.setVisibility(View.VISIBLE);
                QuestionUtils.getGoodChildQuestion(getApplicationContext(), suitnumber, handler);
                break;
            case R.id.bt_back:
                finish();
                break;
        }
    }

    /* 判断网络是否可用 */
    public Boolean isNetwork(Context context) {
        boolean state = NetWorkUtil.networkCanUse(context);
        if (!state) {

            return false;
        } else {
            return true;
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    //==========================================友盟统计部分================================
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("精品题PDF");
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("精品题PDF");
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes this session's download so the cache does not keep it. Any exception is
            // swallowed so teardown always completes.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While loading is unfinished, the superclass is skipped, so the default back
                // action does not run. The method returns false and the user sees a toast instead.
                if (flag) {
                    result = super.onKeyDown(keyCode, event);
                } else {
                    Toast.makeText(PDFActivity.this, "少侠，请耐心等待！", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;

    }

    /**
     * Loads the file at path if it is on disk, otherwise shows a toast.
     */
    private void isPdfExists(String path) {
        File file = new File(path);
        // Called from the download completion callback with the path the manager reports. A
        // missing file gives a toast rather than an empty view.
        if (file.exists()) {

            pdfView.fromFile(file)
                    .showMinimap(false)
                    .enableSwipe(true)
                    .load();
        } else {
            PromptManager.showToast(PDFActivity.this, "文件不存在", R.drawable.false_prompt);
        }
    }

}
