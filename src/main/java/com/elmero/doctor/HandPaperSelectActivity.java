/*
 * Setup screen for a manually assembled test. The user sets a question count, may pick subjects,
 * and may toggle exclusion of already practised questions before starting. Work runs
 * asynchronously through QuestionHandlerUtil and Util.isPay, which both receive the shared
 * handler. The handler's messages hide the loading overlay, show the subject dialog, rebuild the
 * subject list, open HandPaperActivity or PayActivity, or report failure. checkContentsMap holds
 * the chosen subjects and decides which handTestQuestion overload is called.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;
import com.elmero.doctor.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HandPaperSelectActivity extends Activity implements View.OnClickListener {
	private Button bt_back;
	private EditText et_question_count;
	private RelativeLayout rl_set_sub;
	private Button bt_set_have_question;
	private RelativeLayout rl_start_test;
	private RelativeLayout rl_loading;
	private List<CheckBox> checkboxs = new ArrayList<CheckBox>();
	/**
	 * The chosen subjects; only the values are displayed, and an empty map selects the
	 * handTestQuestion overload without subjects.
	 */
	private Map<String,String> checkContentsMap = new HashMap<String,String>();
	private RelativeLayout rl_select_sub;
	/**
	 * Switch state of bt_set_have_question; when true, StartHandTest also requires enough
	 * questions that have not yet been practised.
	 */
	private boolean flag = false;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2026:
				// 获取有底库科目状态
				rl_loading.setVisibility(View.GONE);
				PromptManager.showSelectSubDialog(HandPaperSelectActivity.this,checkboxs,checkContentsMap,handler);
				break;

			case 2027:
				// 获取科目失败
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(getApplicationContext(), "加载科目失败");

				break;
			case 2029:
				rl_loading.setVisibility(View.GONE);
				// A fresh 32-character id (a UUID without dashes) is stored before
				// HandPaperActivity starts, so each started test gets its own id.
				Api.userPaperId = UUID.randomUUID().toString().replace("-", "");// 创建下览服务器交卷的唯一ID
				Intent intent = new Intent(getApplicationContext(),HandPaperActivity.class);
				startActivity(intent);
				break;
			case 2030:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(getApplicationContext(), "组卷未能成功，请尝试更换条件！");
				break;
			case 2028:
				// Rebuilds the visible subject list from checkContentsMap.
				creatSub();
				break;
			case 2035:
				Intent payIntent = new Intent(HandPaperSelectActivity.this,PayActivity.class);
				startActivity(payIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hand_paper_select);
		// 获取有底库的好题数
		Api.outGoodCount = BeanFactory.getInstance(QuestionDao.class, getApplicationContext()).getQuestionCount();
		initView();
	}
	
	@Override
	protected void onRestart() {
		// The map is cleared first, so creatSub always hides the subject panel here and a
		// returning user starts with no subjects selected.
		checkContentsMap.clear();
		creatSub();
		super.onRestart();
	}

	private void creatSub() {
		if(checkContentsMap.size()>0){
			rl_select_sub.setVisibility(View.VISIBLE);
			LinearLayout ll_select_sub = (LinearLayout) findViewById(R.id.ll_select_sub);
			ll_select_sub.removeAllViews();
			// HashMap iteration order is unspecified, so subjects may appear in any order.
			for(String key:checkContentsMap.keySet()){
				creatSelectSub(checkContentsMap.get(key),ll_select_sub);
			}
		}else{
			rl_select_sub.setVisibility(View.GONE);
		}
		
	}

	private void initView() {
		rl_start_test = (RelativeLayout) findViewById(R.id.rl_start_test);
		rl_start_test.setOnClickListener(this);
		rl_select_sub = (RelativeLayout) findViewById(R.id.rl_select_sub);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		et_question_count = (EditText) findViewById(R.id.et_question_count);
		et_question_count.setSelection(et_question_count.length());
		bt_set_have_question = (Button) findViewById(R.id.bt_set_have_question);
		bt_set_have_question.setOnClickListener(this);
		rl_set_sub = (RelativeLayout) findViewById(R.id.rl_set_sub);
		rl_set_sub.setOnClickListener(this);
		et_question_count.setOnClickListener(this);
	}

	private void creatSelectSub(String subName, LinearLayout ll_select_sub) {
		TextView text = new TextView(this);
		text.setText(subName);
		// 设置字号
		text.setTextSize(18);
		// 设置padding
		text.setPadding(20, 10, 0, 10);
		text.setGravity(Gravity.CENTER_VERTICAL);
		// 将控件添加到布局中
		ll_select_sub.addView(text);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_set_have_question:
			if(!flag){
				bt_set_have_question.setBackgroundResource(R.drawable.icon_switch_open);
				flag = true;
			}else{
				bt_set_have_question.setBackgroundResource(R.drawable.icon_switch_close);
				flag = false;
			}
			
			break;
		case R.id.et_question_count:
			et_question_count.requestFocus();
			et_question_count.setSelection(et_question_count.length());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_question_count, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.rl_set_sub:
			rl_loading.setVisibility(View.VISIBLE);
			// 获取有底库科目状态
			QuestionHandlerUtil.findCategory(getApplicationContext(), handler);
			break;
			
		case R.id.rl_start_test:
			// The loading overlay appears only when Util.isPay returns true; every rejection path
			// in StartHandTest hides it again.
			if(Util.isPay(this, handler)){
				rl_loading.setVisibility(View.VISIBLE);
				StartHandTest();
			}
			break;
		}
	}

	private void StartHandTest() {
		String et_count = et_question_count.getText().toString();
		// Blank input becomes "0" so that the zero check below reports it, instead of parseInt
		// failing on an empty string.
		if (et_count.trim().equals("") || et_count.length() <= 0) {
			et_count = "0";
		}
		// 获取输入的题数
		int questionCount = Integer.parseInt(et_count);
		// 获取到已做题数
		int ylCount = Api.historyCount;
		// 获取到有底库的好题数
		int totalCount = Api.outGoodCount;
		// 判断题数不能为0且不能大于总数
		if (questionCount == 0) {
			PromptManager.showToast(getApplicationContext(), "题数要大于0");
			rl_loading.setVisibility(View.GONE);
		} else if (questionCount > totalCount) {
			PromptManager.showToast(getApplicationContext(), "题数不能大于" + totalCount);
			rl_loading.setVisibility(View.GONE);
		} else {
			if (flag) {
				// 判断题数是否大于可做题数
				if (totalCount - ylCount < questionCount) {
					PromptManager.showToast(getApplicationContext(), "您的做题记录太多，请关闭“排除已练试题”");
					rl_loading.setVisibility(View.GONE);
				} else {
					// Without chosen subjects only the count and the switch are passed; either
					// overload reports its result through the handler messages.
					if(checkContentsMap.size()==0){
						QuestionHandlerUtil.handTestQuestion(handler,questionCount,flag,this);
					}else if(checkContentsMap.size()>0&&flag){
						QuestionHandlerUtil.handTestQuestion(handler,questionCount,checkContentsMap,flag,this);
					}
				}
			} else {
				if(checkContentsMap.size()==0&&!flag){
					QuestionHandlerUtil.handTestQuestion(handler,questionCount,flag,this);
				}else if(checkContentsMap.size()>0&&!flag){
					QuestionHandlerUtil.handTestQuestion(handler,questionCount,checkContentsMap,flag,this);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/*
		 * 获得当前得到焦点的View， 一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		 */
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// On each touch-down, a focused EditText loses the soft keyboard when the touch lands
			// outside it; the event is then dispatched normally.
			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only for a focused EditText touched outside its window rectangle. A field at
	 * left 40, top 300, 600 wide and 80 tall keeps the keyboard for x between 40 and 640 and y
	 * between 300 and 380. The bounds are strict, so a touch exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("手动组卷"); //统计页面
		MobclickAgent.onResume(HandPaperSelectActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("手动组卷"); 
		MobclickAgent.onPause(HandPaperSelectActivity.this);
	}
}
