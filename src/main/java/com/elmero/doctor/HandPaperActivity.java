/*
 * Answering screen for a manually assembled paper: it loads Api.paperQuestions into the practice
 * base class through resetData, titles the page "手动组卷" and joins ActivityManager's review group,
 * with page analytics tied to resume and pause.
 */
package com.elmero.doctor;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.util.ActivityManager;

public class HandPaperActivity extends BasePracticeActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetData(Api.paperQuestions, 9, null,0);
        TextView tv_title_name = (TextView) findViewById(R.id.title_name);
        tv_title_name.setText("手动组卷");
        ActivityManager.getInstance().addReviewActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("手动组卷答题"); //统计页面
        MobclickAgent.onResume(HandPaperActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("手动组卷答题"); 
        MobclickAgent.onPause(HandPaperActivity.this);
    }
}
