/*
 * Builds a cache folder from the stored jobIndex and names the file after the last segment of the
 * URL passed in the extension extra. It downloads the file through NoHttpDownManager while a
 * loading panel shows percent progress. The listener's finish path opens the saved file in
 * PDFView, and its fail path shows the error message. The flag field is shared by those callbacks,
 * the 1001 handler and onKeyDown, which lets back through only once flag is true.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;

/**
 * Downloads the PDF whose URL comes in the "extension" extra into the external cache and shows it.
 * Back is held until the download finishes or fails.
 */
public class KDJBPDFActivity extends Activity implements View.OnClickListener{
    /**
     * Static, so a later instance's onCreate overwrites the values any earlier instance sees.
     */
    private static String fileName;
    private static String extension;
    private PDFView pdfView;
    private String pathPDF;
    private Button bt_back;
    private RelativeLayout rl_loading;
    /**
     * False while a download is in flight. The finish and failure callbacks and message 1001 set
     * it to true.
     */
    private Boolean flag = false;

    private TextView tv_load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kdjb_pdf);

        initView();
        int jobIndex = PerferencesUtil.getinstance(this).getInt("jobIndex", 0);
        // Example: jobIndex 2 gives 2/kdjb/ under the external cache directory.
        pathPDF = jobIndex + "/kdjb/";

        Bundle bundle = this.getIntent().getExtras();
        // Requires the starting intent to carry a String URL under the extension extra.
        extension = (String) bundle.get("extension");
        // Example: a URL ending in /files/a.pdf yields a.pdf. With no slash, lastIndexOf returns
        // -1, so the whole string is used.
        fileName = extension.substring(extension.lastIndexOf("/")+1 );
        rl_loading.setVisibility(View.VISIBLE);
        tv_load.setText("正在缓冲...");
        getPDF(fileName, this.getExternalCacheDir().getPath()+"/"+pathPDF, extension);
        ActivityManager.getInstance().addReviewActivity(this);
    }

    private void getPDF(String name, String path, String url) {
        File filemk = new File(path);
        if(!filemk.exists()){
            // mkdirs also creates the jobIndex parent folder on first use.
            filemk.mkdirs();
        }
        // Resetting flag blocks back until the download completes or fails.
        flag = false;
        downPdf(url,name,path);
    }

    private void downPdf(String url,String name,String path) {
        rl_loading.setVisibility(View.VISIBLE);
        // The two booleans are NoHttp's range and delete-old options. No range resume is
        // attempted, and an existing file with the same name is replaced, so each opening fetches
        // the file again.
        DownloadRequest mDownloadRequest = NoHttp.createDownloadRequest(url,path, name, false,
                true);
        NoHttpDownManager.getInstance(getApplicationContext()).download(mDownloadRequest,
                new NoHttpDownManager.DownListener(){
                    @Override
                    public void downingFinishing(String path) {
                        // The path reported here, not the folder built in onCreate, is what gets
                        // opened.
                        flag = true;
                        rl_loading.setVisibility(View.GONE);
                        isPdfExists(path);
                    }

                    @Override
                    public void downingFails(String msg) {//下载失败
                        flag = true;
                        rl_loading.setVisibility(View.GONE);
                        PromptManager.showToast(KDJBPDFActivity.this,msg,R.drawable.false_prompt);
                    }
                    @Override
                    public void downing(int ret) {
                        // Example: ret 42 shows 正在缓冲 42%.
                        tv_load.setText("正在缓冲 "+ret+"%");
                    }

                    @Override
                    public void isDowning(boolean down) {

                    }
                });
    }

    private void initView() {
        pdfView = (PDFView) findViewById(R.id.pdfview);
        pdfView.setOrientation(0);

        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);

        tv_load = (TextView) findViewById(R.id.tv_load);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }

    /**
     * 网络是否存在
     * @param context
     * @return
     */
    public Boolean isNetwork(Context context){
        // Returns the NetWorkUtil.networkCanUse result boxed as a Boolean.
        return !NetWorkUtil.networkCanUse(context)? false:true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("考点精编内容");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("考点精编内容");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The local flag is the return value; this.flag records whether the download has ended.
        // Before that, back only shows a toast, and all other keys get default handling.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.flag) {
                flag = super.onKeyDown(keyCode, event);
            } else {
                Toast.makeText(this, "少侠，请耐心等待！", Toast.LENGTH_SHORT).show();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Opens the file with the minimap off and swipe paging on. A missing file gets only an error
     * toast and leaves the viewer empty.
     */
    private void isPdfExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            pdfView.fromFile(file)
                    .showMinimap(false)
                    .enableSwipe(true)
                    .load();
        } else {
            PromptManager.showToast(KDJBPDFActivity.this, "文件不存在",R.drawable.false_prompt);
        }
    }

    /**
     * Message 1001 ends the wait the same way a download failure does: back is released, the panel
     * is hidden and a network toast is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    flag = true;
                    rl_loading.setVisibility(View.GONE);
                    PromptManager.showToast(KDJBPDFActivity.this, "网络异常，请联网重试或继续做题");
                    break;
                default:
                    break;
            }
        }
    };
}
