/*
 * Runs a recommended-question session on top of BasePaperActivity, using the shared
 * Api.teacherQuestions. The "flag" extra chooses the mode passed to resetData: flag 0 passes 11,
 * flag 1 passes 10, and any other value calls neither. The activity registers itself with
 * ActivityManager as a review activity and broadcasts its action when destroyed.
 */
package com.elmero.doctor;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.util.ActivityManager;

/**
 * 名师推荐考试界面
 * 
 */
public class TeacherQuestionActivity extends BasePaperActivity {
	public static String action = "paperList.broadcast.activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The unboxing cast throws if the intent lacks "flag"; TeacherListActivity always sets it
		// to 1.
		int flag = (Integer) getIntent().getExtras().get("flag");
		// flag 0：查看历史，flag 1：开始答题
		if (flag == 0) {
			resetData(Api.teacherQuestions, 11);
		} else if (flag == 1) {
			resetData(Api.teacherQuestions, 10);
		}
		ActivityManager.getInstance().addReviewActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		// Receivers registered for this action learn that the session has closed.
		intent.setAction(action);
		sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("名师推荐答题"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("名师推荐答题");
		MobclickAgent.onPause(this);
	}

}
