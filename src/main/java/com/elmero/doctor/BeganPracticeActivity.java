/*
 * Opens the practice screen titled "开始练吧", fills it from Api.questions through the inherited
 * resetData, and reports page start and end to the Umeng analytics agent on resume and pause.
 */
package com.elmero.doctor;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;

//开始练吧
public class BeganPracticeActivity extends BasePracticeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 赋值title
		TextView title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("开始练吧");
		// Runs after super.onCreate so the inherited layout and views exist before data is
		// applied.
		initData();
	}

    private void initData(){
        // 赋值当前界面数据达到用户可以开始答题的目的
        resetData(Api.questions, 0,"star",-1);
    }

	//each for every page
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("开始练吧答题");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("开始练吧答题");
		MobclickAgent.onPause(this);
	}
}
