/*
 * Shows the practised-papers screen on top of BasePracticeActivity. onCreate sets the title, loads
 * Api.paperQuestions in mode 7 and registers with ActivityManager's review list. Closing the
 * screen broadcasts the action string to any receivers registered for it. The resume and pause
 * hooks pair MobclickAgent page-start and page-end calls under one page name.
 */
package com.elmero.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.util.ActivityManager;

public class HavePaperActivity extends BasePracticeActivity{
    public static String action = "paperList.broadcast.activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.title_name)).setText("已练试卷");
        resetData(Api.paperQuestions,7,null,-1);//7-已练试卷
        ActivityManager.getInstance().addReviewActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //去做广播通知
        Intent intent=new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("已练试卷答题");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("已练试卷答题");
        MobclickAgent.onPause(this);
    }
}
