/*
 * Hosts two statistics tabs in rl_content: AnswerQuestionFragment by default and on bt_question1,
 * RightQuestionFragment on bt_question2. Each tab tap replaces the content with a fresh fragment
 * instance and swaps white and title-colored backgrounds and text colors between the two buttons
 * to mark the active tab.
 */
package com.elmero.doctor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.fragment.AnswerQuestionFragment;
import com.elmero.doctor.fragment.RightQuestionFragment;

public class StatistiActivity extends FragmentActivity implements
		View.OnClickListener {

	private Button bt_question1;
	private Button bt_question2;
	private FragmentManager fm;
	/**
	 * Begun anew on every click, back included, and committed only in the two tab cases.
	 */
	private FragmentTransaction ft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic);
		fm = getSupportFragmentManager();
		bt_question1 = (Button) findViewById(R.id.bt_question1);
		bt_question2 = (Button) findViewById(R.id.bt_question2);
		Button bt_back = (Button)findViewById(R.id.bt_back);
		bt_question1.setOnClickListener(this);
		bt_question2.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		defaultFragment();
	}

	private void defaultFragment(){
		ft = fm.beginTransaction();
		// Button colors are not set here, so the initial tab look comes from the layout.
		ft.replace(R.id.rl_content, new AnswerQuestionFragment());
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_question1:
			bt_question1.setBackgroundResource(R.color.white);
			bt_question2.setBackgroundResource(R.color.title_backgroud);
			bt_question2.setTextColor(Color.WHITE);
			bt_question1.setTextColor(Color.GRAY);
			// Replacing rather than adding drops the previous tab's fragment, so switching back
			// builds a new instance with fresh state.
			ft.replace(R.id.rl_content, new AnswerQuestionFragment());
			ft.commit();
			break;
		case R.id.bt_question2:
			bt_question1.setBackgroundResource(R.color.title_backgroud);
			bt_question2.setBackgroundResource(R.color.white);
			bt_question1.setTextColor(Color.WHITE);
			bt_question2.setTextColor(Color.GRAY);
			ft.replace(R.id.rl_content, new RightQuestionFragment());
			ft.commit();	
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name so analytics pairs the visit with onPause.
		MobclickAgent.onPageStart("统计"); // 页面统计
		MobclickAgent.onResume(this);     //统计时长
	}    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("统计");
		MobclickAgent.onPause(this);
	}

}
