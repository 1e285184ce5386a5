/*
 * Hosts the main tabbed screen, where a RadioGroup picks a page. A FragmentStatePagerAdapter is
 * driven by hand on a FrameLayout, with no ViewPager, to create or reuse that page's fragment and
 * show only its view. Leaving the screen starts a background upload service and posts experience
 * data, and returning to it stops the service. Back must be pressed twice within two seconds to
 * exit, and it is refused while Api.isback is false.
 */
package com.elmero.doctor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.AppApplication;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.dao.UserBuyDao;
import com.elmero.doctor.fragment.MyFragment;
import com.elmero.doctor.fragment.PracticeFragment;
import com.elmero.doctor.fragment.STestFragment;
import com.elmero.doctor.fragment.SquareFragment;
import com.elmero.doctor.util.ActivityManager;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.NetWorkUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.UploadService;
import com.elmero.doctor.util.Util;
import com.zklb.update.ExitInterface;

import java.io.File;

public class HomeActivity extends FragmentActivity implements ExitInterface {

    /**
     * Maximum gap in milliseconds between two back presses that exits. touchTime holds the time of
     * the last press that showed the hint and starts at 0, so the first press only ever shows the
     * hint.
     */
    private long waitTime = 2000;
    private long touchTime = 0;
    private RadioGroup radioGroup;
    /**
     * Adapter position of the selected tab. A radio id that matches no case leaves the previous
     * value in place.
     */
    protected int index;
    private FrameLayout fl_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // init checks the practice tab, so the first page exists before the update check and table
        // setup run.
        init();
        //检测版本更新
        Util.getAppUpdateInfo(this,Connect.BASE + "/api/app/getAppVersion","zklb",false);

        //创建用户购买课程表
        BeanFactory.getInstance(UserBuyDao.class,getApplicationContext()).creatUserBuyTable();

        // Registers this activity with the same ActivityManager whose exit() the double-back
        // handler calls.
        ActivityManager.getInstance().addActivity(this);
    }

    private void init() {
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedid) {
                // Radio ids map to adapter positions: practice 0, test 1, my 3. No radio here
                // selects position 2.
                switch (checkedid) {
                    case R.id.radioPractice:
                        index = 0;
                        break;
                    case R.id.radioTest:
                        index = 1;
                        break;
                    case R.id.radioMy:
                        index = 3;
                        break;
                    default:
                        break;
                }
                // instantiateItem returns the fragment already held for this position, or creates
                // one through getItem and queues its add to fl_content. finishUpdate then commits
                // that transaction, so fragment.getView() is in the container before the
                // visibility loop below.
                Fragment fragment = (Fragment) fspAdapter.instantiateItem(
                        fl_content, index);
                // Position 0 is passed whatever tab was picked, because setPrimaryItem marks the
                // page as primary from the fragment argument.
                fspAdapter.setPrimaryItem(fl_content, 0, fragment);
                fspAdapter.finishUpdate(fl_content);
                // Pages stay added in fl_content, the latest on top, so only the chosen one is shown.
                for (int i = 0; i < fl_content.getChildCount(); i++) {
                    View page = fl_content.getChildAt(i);
                    page.setVisibility(page == fragment.getView() ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Checking the practice button fires the listener above, so the first page is created and
        // shown during onCreate.
        radioGroup.check(R.id.radioPractice);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a sync is running, a back press shows the warning and returns false without
            // calling super, so the activity stays open.
            if(!Api.isback){
                PromptManager.showToast(this,"正在同步历史记录，请勿退出");
                return flag;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && KeyEvent.KEYCODE_BACK == keyCode) {
                long currentTime = System.currentTimeMillis();
                // Example: a first press at 10000 ms stores touchTime 10000. A second press at
                // 11500 is 1500 apart, under 2000, and exits. A press at 12500 instead shows the
                // hint again and resets touchTime.
                if ((currentTime - touchTime) >= waitTime) {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    touchTime = currentTime;
                } else {
                    ActivityManager.getInstance().exit();
                }
                return true;
            }

        }
        // Keys other than back get default handling here.
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }
    @Override
    public void onResume(){
        super.onResume();
        // The upload service runs only while this screen is in the background: it is stopped on
        // each resume and started again in onPause.
        stopService(new Intent(this, UploadService.class));
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        // With no usable network, both the service start and the experience upload are skipped.
        // The service also needs a stored non-empty userId, while uploadIndex checks the login
        // flag itself.
        if(isNetwork(getApplicationContext())){

            if(!"".equals(PerferencesUtil.getinstance(this).getString("userId", ""))){
                startService(new Intent(this, UploadService.class));
            }
            //上传学生个人的经验值和学习状态等标志
            uploadIndex();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * 上传学生个人的经验值和学习状态等标志
     */
    private Object object = new Object();
    /**
     * Posts the stored experience and the 1-based question position as JSON, so a stored 0star of
     * 4 is sent as 5. Each call builds its own one-thread queue tagged with the shared object
     * sign. onFinish cancels by that sign and stops the queue after the single request, and
     * responses are ignored.
     */
    private void uploadIndex() {
        boolean isLogin = PerferencesUtil.getinstance(getApplicationContext()).getBoolean("isLogin", false);
        if (isLogin) {
            int experience = PerferencesUtil.getinstance(getApplicationContext()).getInt("Experience", 0);
            int position = PerferencesUtil.getinstance(getApplicationContext()).getInt("0star", 0);
            int questionIndex = position + 1;//当前答题位置
            Logger.d("==========weizhi:"+ questionIndex);
            String id = PerferencesUtil.getinstance(getApplicationContext()).getString("userId", null);

            Request<String> request = NoHttp.createStringRequest(Connect.UPEXPERIENCE, RequestMethod.POST);
            request.setCancelSign(object);
            request.setDefineRequestBodyForJson(PostField.UploadExperience(id, experience, questionIndex));
            final RequestQueue mQueue = NoHttp.newRequestQueue(1);
            mQueue.add(0, request, new OnResponseListener<String>() {

                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                }

                @Override
                public void onFinish(int what) {
                    mQueue.cancelBySign(object);
                    mQueue.stop();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does not call super, so neither the views nor the fragment manager save state for this
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Asks the system package installer to open the given APK through a file Uri. NEW_TASK lets
     * the install screen start in its own task.
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Uri data = Uri.fromFile(file);

        intent.setDataAndType(data, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * 网络是否存在
     *
     * @param context
     * @return
     */
    public Boolean isNetwork(Context context) {
        // Returns the NetWorkUtil.networkCanUse result boxed as a Boolean.
        return !NetWorkUtil.networkCanUse(context) ? false : true;
    }
    /**
     * Built when the field is initialised, with the activity's support fragment manager. init's
     * listener uses it to create and keep one fragment per tab position.
     */
    FragmentStatePagerAdapter fspAdapter = new FragmentStatePagerAdapter(
            getSupportFragmentManager()) {
        @Override
        public int getCount() {
            // The tab listener calls instantiateItem directly and never consults this count.
            return 3;
        }

        @Override
        public Fragment getItem(int item) {
            // Positions outside 0 to 3 return null.
            Fragment fragment = null;
            switch (item) {
                case 0:
                    fragment = new PracticeFragment();
                    break;
                case 1:
                    fragment = new STestFragment();
                    break;
                case 2:
                    fragment = new SquareFragment();
                    break;
                case 3:
                    fragment = new MyFragment();
                    break;

                default:
                    break;
            }
            return fragment;
        }
    };

    /**
     * Uses GONE, so the layout reclaims the tab bar's space while it is hidden.
     */
    public void setRadioGroupClick(Boolean clickble) {
        if (clickble) {
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void exitApp() {
        AppApplication.finishAllActivity();
    }

    @Override
    public void bindPhone() {
        Intent intent = new Intent(HomeActivity.this, EditEmailActivity.class);
        startActivity(intent);
    }
}
