/*
 * Opens a collected paper for practice. It retitles the base practice screen, passes the shared
 * Api.paperQuestions list to resetData, and registers itself with ActivityManager as a review
 * activity. Umeng page tracking is paired across onResume and onPause.
 */
package com.elmero.doctor;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.util.ActivityManager;

public class CollectPaperActivity extends BasePracticeActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("收藏试卷");
		
		resetData(Api.paperQuestions, 8, null, -1);
		ActivityManager.getInstance().addReviewActivity(this);
	}
	
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("收藏试卷答题"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("收藏试卷答题");
		MobclickAgent.onPause(this);
	}
	
}
