/*
 * Reuses the base practice screen to answer the question set held in Api.paperQuestions, under a
 * smart-paper title, and reports page visits to analytics.
 */
package com.elmero.doctor;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.util.ActivityManager;

public class SmartQuestionSetPaperActivity extends BasePracticeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("智能组卷");
        // The question list comes from the shared Api.paperQuestions; the other arguments go to
        // the base class's resetData unchanged.
        resetData(
                Api.paperQuestions, 6, null, -1);
        // Registered through addReviewActivity, the same call ReviewActivity uses to register
        // itself.
        ActivityManager.getInstance().addReviewActivity(SmartQuestionSetPaperActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("智能组卷答题");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("智能组卷答题");
        MobclickAgent.onPause(this);
    }
}
