/*
 * Opens one level of a question set. The launching intent must supply "position", "noConfirm" and
 * "flag". flag chooses whether Api.goodQuestions or Api.goodQuestion is handed to initData, and
 * records that choice in Api.isConfirmNoAndYes. The screen joins ActivityManager's review group
 * and clears the shared Api.confirmQuestion when destroyed.
 */
package com.elmero.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.util.ActivityManager;

public class GoodQuestionActivity extends BaseGoodQuestionActivity implements View.OnClickListener {

	private int position;
	private TextView tv_good_title_name;
	private Boolean flag;
	/**
	 * Static, so other classes can read the current level number; it also forms the "第N关" title.
	 */
	public static int noConfirm ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_good_title_name = (TextView) findViewById(R.id.tv_good_title_name);
		position = (Integer) getIntent().getExtras().get("position");
		noConfirm = (Integer) getIntent().getExtras().get("noConfirm");
		flag = (Boolean) getIntent().getExtras().get("flag");
		tv_good_title_name.setText("第"+noConfirm+"关");
		if(flag){
			Api.isConfirmNoAndYes = true;
			initData(Api.goodQuestions, position);
		}else{
			Api.isConfirmNoAndYes = false;
			initData(Api.goodQuestion, position);
		}
		ActivityManager.getInstance().addReviewActivity(this);
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Api.confirmQuestion.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("精品题");  //统计页面
		MobclickAgent.onResume(GoodQuestionActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("精品题"); 
		MobclickAgent.onPause(GoodQuestionActivity.this);
	}

}
