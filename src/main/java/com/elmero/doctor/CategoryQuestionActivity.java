/*
 * Shows subject practice questions from Api.paperQuestions under the title carried in the
 * launching intent's "titleName" extra, and on destroy broadcasts the action string so any
 * receiver registered for it can react. Page start and end are reported to the Umeng analytics
 * agent.
 */
package com.elmero.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;

//科目练习答题界面，关闭时发送广播通知


public class CategoryQuestionActivity extends BasePracticeActivity {

    /**
     * Receivers must register for exactly this string to hear the broadcast sent from onDestroy.
     */
    public static String action = "subject.item.broadcast.activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras; getExtras() returns null otherwise and the
        // following read throws.
        super.onCreate(savedInstanceState);

        //前面界面传送过来的数据
        String titleName = (String) getIntent().getExtras().get("titleName");
        //将标题切换成当前项目的标题名称
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(titleName);
        title_name.setTextSize(20);

        // 赋值当前界面数据达到用户可以开始答题的目的
        resetData(Api.paperQuestions, 3,titleName,-1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //发送广播
        Intent intent = new Intent();
        // The broadcast carries only the action and no extras, so receivers learn only that this
        // screen closed.
        intent.setAction(action);
        CategoryQuestionActivity.this.sendBroadcast(intent);
    }

    // each for every page
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("科目练习答题");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("科目练习答题");
        MobclickAgent.onPause(this);
    }

}
