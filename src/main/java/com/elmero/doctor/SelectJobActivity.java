/*
 * Lets the user pick a profession from a server list, then downloads and unpacks that profession's
 * question bank before opening HomeActivity. Work flows through one shared handler: the list
 * request and the confirmation dialog are both given it, and the download callbacks post further
 * codes to it for the install check and failure paths. The flag field ties these steps together by
 * blocking the back key from the moment a download starts until success or failure resets it. The
 * chosen UserType is kept in a field so the handler and the download callback can both read its
 * URL, index and name.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.elmero.doctor.adapter.UserTypeAdapter;
import com.elmero.doctor.api.AppApplication;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.bean.UserType;
import com.elmero.doctor.util.ActivityManager;
import com.elmero.doctor.util.GsonUtil;
import com.elmero.doctor.util.MyHttpUtils;
import com.elmero.doctor.util.NoHttpDownManager;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.RefreshLayout;
import com.elmero.doctor.view.RoundProgressBar;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectJobActivity extends Activity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * True while leaving the screen with back is allowed; set false when a download begins and
     * true again after install, download failure, unzip failure or a failed list request.
     */
    private boolean flag = true;
    private List<UserType> userTypes = new ArrayList<UserType>();
    private UserTypeAdapter mAdapter;
    private ListView lv_select_job;
    private RoundProgressBar rpb_job;
    private TextView tv_down_load;
    private TextView tv_load;
    /**
     * Set by onItemClick before the dialog is shown, and read later by case 2057 and by the
     * download callback, so it must be set before a download can start.
     */
    private UserType userType;
    private DownloadRequest mDownloadRequest;
    private RelativeLayout rl_loading;
    private RelativeLayout rl_job;
    private RefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_job);
        // Stores the running app version name under "versionName" every time this screen is
        // created.
        PerferencesUtil.getinstance(SelectJobActivity.this).saveString("versionName", Util.getVersionNAME(this));
        rl_loading = (RelativeLayout) this.findViewById(R.id.rl_loading);
        rl_job = (RelativeLayout) this.findViewById(R.id.rl_job);
        // 获取刷新控件
        swipeLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.title_backgroud, R.color.title_backgroud,
                R.color.title_backgroud, R.color.title_backgroud);
        tv_load = (TextView) this.findViewById(R.id.tv_load);
        tv_down_load = (TextView) this.findViewById(R.id.tv_down_load);
        lv_select_job = (ListView) this.findViewById(R.id.lv_select_job);
        rpb_job = (RoundProgressBar) this.findViewById(R.id.rpb_job);
        View headView = LayoutInflater.from(this).inflate(R.layout.select_job_head, null);
        lv_select_job.addHeaderView(headView);
        // 加载列表适配器
        mAdapter = new UserTypeAdapter(userTypes, getApplicationContext());
        lv_select_job.setAdapter(mAdapter);
        lv_select_job.setOnItemClickListener(this);
        // post runs the runnable on the main thread after the view is attached, so the spinner
        // shows and the first list load starts without the user pulling to refresh.
        swipeLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }));

        ActivityManager.getInstance().addActivity(SelectJobActivity.this);
    }

    /**
     * 从网络获取专业列表
     */
    private void load() {
        // Without a network no request is sent and only the spinner is stopped, so the list keeps
        // whatever it last showed.
        if (Util.isNetwork(getApplicationContext())) {
            MyHttpUtils.startSent(Connect.GET_USER_TYPE, "", handler, SelectJobActivity.this,
                    2032);
        } else {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }

    }

    /**
     * The handler is created with the activity on the main thread, so every case can touch views
     * directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2056:
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                    Bundle b = msg.getData();
                    String data = b.getString("data");
                    // The response's "list" field is parsed into UserType objects; a null or empty
                    // response, or any parse exception, becomes message 1001. A parsed list that
                    // is null or empty leaves the current list as it was and shows no prompt.
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String rescontent = jsonObject.optString("list");
                            Type type = new TypeToken<ArrayList<UserType>>() {
                            }.getType();
                            List<UserType> userTypes1 = (List<UserType>) GsonUtil.json2List(rescontent, type);
                            if (userTypes1 != null && userTypes1.size() > 0) {
                                userTypes.clear();
                                userTypes.addAll(userTypes1);
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(1001);
                        }
                    } else {
                        handler.sendEmptyMessage(1001);
                    }
                    break;
                case 1001:
                    flag = true;
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                    PromptManager.showToast(SelectJobActivity.this, R.string.host_unknown, R.drawable.false_prompt);

                    break;
                case 2057:
                    // Back stays blocked from here until case 1005, case 2058 or downingFails sets
                    // flag back to true.
                    flag = false;
                    rl_job.setVisibility(View.VISIBLE);
                    String dbUrl = userType.getDBUrl();
                    // 压缩文件的名字
                    String fileName = dbUrl.substring(dbUrl.lastIndexOf("/") + 1);
                    String filePath = AppApplication.PATH;
                    mDownloadRequest = NoHttp.createDownloadRequest(dbUrl, filePath, fileName, false, true);
                    NoHttpDownManager.getInstance(SelectJobActivity.this.getApplicationContext()).download(
                            mDownloadRequest, new NoHttpDownManager.DownListener() {

                                @Override
                                public void downingFinishing(String filePath) {
                                    try {
                                        // The old QuestionBank.db is removed first, so the
                                        // existence and size check in case 1005 only passes for a
                                        // database written by this unzip.
                                        File file = new File("/data/data/com.elmero.doctor/files/" + "QuestionBank" + ".db");
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        tv_down_load.setText("正在解压题库...");
                                        String dbUrl = userType.getDBUrl();
                                        // 压缩文件的名字
                                        String fileName = dbUrl.substring(dbUrl.lastIndexOf("/") + 1);
                                        Util.unZipDB(SelectJobActivity.this, fileName, "/data/data/com.elmero.doctor/files/");
                                        // 删除下载的压缩文件
                                        deleteDownDatebase(filePath);
                                        // Preferences change only after unzip and cleanup succeed:
                                        // the version name under "update", "isSelectJob" set
                                        // false, and the chosen profession's index and name.
                                        PerferencesUtil.getinstance(SelectJobActivity.this).saveString("update",Util.getVersionNAME(SelectJobActivity.this));
                                        PerferencesUtil.getinstance(SelectJobActivity.this).saveBoolean("isSelectJob", false);
                                        Logger.d("========专业："+userType.getUserType());
                                        PerferencesUtil.getinstance(SelectJobActivity.this).saveInt("jobIndex",userType.getUserType());
                                        PerferencesUtil.getinstance(SelectJobActivity.this).saveString("jobName",userType.getUserTypeName());
                                        handler.sendEmptyMessage(1005);
                                    } catch (Exception e) {
                                        // Any exception during delete, unzip or saving is reported
                                        // as an unzip failure through case 2058.
                                        handler.sendEmptyMessage(2058);
                                    }
                                }

                                @Override
                                public void downingFails(String msg) {
                                    // A failed download shows the manager's message, hides the
                                    // progress panel and re-enables back.
                                    PromptManager.showToast(SelectJobActivity.this, msg, R.drawable.false_prompt);
                                    rl_job.setVisibility(View.GONE);
                                    flag = true;
                                }

                                @Override
                                public void downing(int current) {
                                    rpb_job.setProgress(current);
                                }

                                @Override
                                public void isDowning(boolean flag) {

                                }
                            });
                    break;
                case 1005:
                    flag = true;
                    File file = new File("/data/data/com.elmero.doctor/files/" + "QuestionBank" + ".db");
                    // The bank counts as installed only if the file exists with non-zero length;
                    // otherwise the user stays here with a failure prompt.
                    if (file.exists() && file.length() > 0) {
                        Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                        startActivity(intent);
                    } else {
                        rl_job.setVisibility(View.GONE);
                        PromptManager.showToast(SelectJobActivity.this, R.string.down_database_fail,
                                R.drawable.false_prompt);
                    }
                    break;
                case 2058:
                    rl_job.setVisibility(View.GONE);
                    flag = true;
                    PromptManager.showToast(SelectJobActivity.this, R.string.down_database_fail,
                            R.drawable.false_prompt);
                    break;
                case 2562:
                    // Unlike the other failure cases, this one leaves flag unchanged.
                    rl_job.setVisibility(View.GONE);
                    PromptManager.showToast(SelectJobActivity.this, R.string.no_net, R.drawable.false_prompt);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择专业");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择专业");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第0项是列表头部
        if (position != 0 && Util.isNetwork(getApplicationContext())) {
            // Position 0 is the header, so tapping position 2 selects userTypes.get(1). Taps do
            // nothing while offline.
            userType = userTypes.get(position - 1);
            // The dialog gets the handler and code 2057, which is the case that starts the
            // download.
            PromptManager.PromptDialog(SelectJobActivity.this,"您选择了[" + userType.getUserTypeName() + "]，确定吗？", "选好了", "重新选择",
                    handler, 2057);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This local shadows the field and is the return value; returning false for back during a
        // download keeps the activity open.
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.flag) {
                flag = super.onKeyDown(keyCode, event);
            } else {
                PromptManager.showToast(this, R.string.down_databaseing, R.drawable.false_prompt);
                flag = false;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 删除下载的压缩文件
     **/
    private void deleteDownDatebase(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
    @Override
    public void onRefresh() {
        load();
    }
    /**
     * 当Activity销毁的时候，正在下载的下载停止
     */
    @Override
    protected void onDestroy() {
        // mDownloadRequest stays null until case 2057 runs, so before any download nothing is
        // cancelled.
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
        super.onDestroy();
    }
}
