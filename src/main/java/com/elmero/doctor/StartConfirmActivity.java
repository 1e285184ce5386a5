/*
 * Shows the checkpoint practice screen: a background task reads the user's checkpoint progress and
 * posts handler messages that fill the shared lists Api.goodQuestions (passed checkpoints) and
 * Api.goodQuestion (the next one) on the main thread, show the matching buttons and refresh the
 * knowledge-point and exam-point totals. Tapping a passed checkpoint or the next-checkpoint entry
 * stores today's date and opens GoodQuestionActivity with a flag, a position and a checkpoint
 * number. Past the first few checkpoints Util.isPay gates this and receives the handler, whose
 * message 2035 opens PayActivity. onPostExecute then attaches an adapter that reads
 * Api.goodQuestions directly.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.dao.UserDao;
import com.elmero.doctor.util.ActivityManager;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class StartConfirmActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lv_start_confirm;
	private TextView tv_startConfirm_question_no;
	private RelativeLayout rl_confirm_yes;
	private RelativeLayout rl_loading;
	private RelativeLayout rl_confirm_no;
	private TextView tv_time;
	private TextView tv_knowledge;
	private TextView tv_test_site;
	/**
	 * Passed checkpoints from the last query; messages 2 and 4 copy them into Api.goodQuestions.
	 */
	private List<Question> goodQuestions;
	/**
	 * The checkpoint to attempt next; message 1 copies it into Api.goodQuestion.
	 */
	private List<Question> goodQuestion;
	/**
	 * Current checkpoint from findCheckpoint; stays 0 when the user has no checkpoint rows, and
	 * above 3 makes the next-checkpoint button require payment.
	 */
	private  int point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_confirm);

		lv_start_confirm = (ListView) findViewById(R.id.lv_start_confirm);
		// 开始闯关按钮
		rl_confirm_yes = (RelativeLayout) findViewById(R.id.rl_confirm_yes);
		// Loading
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		// 开始通关按钮
		rl_confirm_no = (RelativeLayout)findViewById(R.id.rl_confirm_no);
		tv_time = (TextView) findViewById(R.id.tv_time);
		Button bt_back = (Button) findViewById(R.id.bt_back);

		tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
		tv_startConfirm_question_no = (TextView)findViewById(R.id.tv_startConfirm_question_no);
		tv_test_site = (TextView)findViewById(R.id.tv_test_site);
		/** 异步任务去查询阅读试题表 */
		new MyQueryTask().execute();
		bt_back.setOnClickListener(this);
		rl_confirm_no.setOnClickListener(this);
		ActivityManager.getInstance().addReviewActivity(this);
		// Shows totals at once; messages 2 and 4 call getStatistical again after the passed list
		// is loaded.
		getStatistical();
	}

	/**
	 * 加载布局
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared every time the screen becomes visible, so returning from a checkpoint starts
		// with an empty confirmQuestion list.
		Api.confirmQuestion.clear();
		// The default text stays until setConfirmTime has stored a date.
		tv_time.setText(PerferencesUtil.getinstance(getApplicationContext())
				.getString("time", "您还未开始闯关"));
		MobclickAgent.onPageStart("闯关练习"); // 页面统计
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * 知识点、考点统计
	 */
	private void getStatistical() {
		// Sums knowledge points and exam points over passed checkpoints: two passed with 3 and 4
		// knowledge points show 7 against the DAO total. Any exception while summing resets both
		// sums to 0 rather than showing partial values.
		int knowdot = 0;
		int examinationSite = 0;
		try {
			for (Question question : Api.goodQuestions) {
				knowdot += question.getKnowDot();
				examinationSite += question.getExaminationSite();
			}
		} catch (Exception e) {
			knowdot = 0;
			examinationSite = 0;
		}
		String allKnowdot = BeanFactory.getInstance(UserDao.class,getApplicationContext()).getConfirmStatistic("KnowDot");
		String allExaminationSite = BeanFactory.getInstance(UserDao.class,getApplicationContext()).getConfirmStatistic("ExaminationSite");
		tv_knowledge.setText("知识点  " + knowdot +"/"+ allKnowdot);
		tv_test_site.setText("考点  " + examinationSite +"/"+ allExaminationSite);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions 0 to 2 open without a purchase check; later rows go through Util.isPay first.
		if (position > 2) {
			if (Util.isPay(this,handler)) {
					setSuccessConfirm(position);
			}
		} else {
				setSuccessConfirm(position);
		}


	}

	/** 闯关成功，进闯关页面 */
	private void setSuccessConfirm(int position) {
		
		// 记录时间
		setConfirmTime();
		// Passes flag true, the row position and that checkpoint's suit number, so
		// Api.goodQuestions must still match the rows the adapter showed.
		Intent intent = new Intent(getApplicationContext(),
				GoodQuestionActivity.class);
		// 是：成功（已过关）；否：失败（未过关）
		intent.putExtra("flag", true);
		intent.putExtra("position", position);
		intent.putExtra("noConfirm", Api.goodQuestions.get(position)
				.getSuitNumber());
		startActivity(intent);
	}

	/** 记录时间 */
	private void setConfirmTime() {
		// Stored as yyyy-MM-dd in the default time zone; onResume shows this string in tv_time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		PerferencesUtil.getinstance(getApplicationContext()).saveString("time",
				str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_confirm_no:
			// point is 0 until the task sets it, so taps before loading or with no checkpoint rows
			// skip the payment check.
			if (point > 3){
				if(Util.isPay(this,handler)){
						setConfirm();
				}
			} else {
					setConfirm();

			}

			break;

		default:
			break;
		}
	}

	private void setConfirm() {
		// 记录时间
		setConfirmTime();
		Intent intent = new Intent(getApplicationContext(),
				GoodQuestionActivity.class);
		// 是：成功（已过关）； 否：失败（未过关）
		intent.putExtra("flag", false);
		intent.putExtra("position", 0);
		// The next checkpoint number is one past the passed count: with 4 passed, noConfirm is 5,
		// matching the label message 1 sets.
		intent.putExtra("noConfirm", Api.goodQuestions.size() + 1);
		startActivity(intent);

	}

	/** 异步任务去查询阅读试题表 */
	class MyQueryTask extends AsyncTask<Void, Void, List<Question>> {
			
		@Override
		protected List<Question> doInBackground(Void... params) {
			// onPostExecute ignores the returned list; the adapter reads Api.goodQuestions itself.
			getGoodQuestions();
			return Api.goodQuestions;

		}
		/**
		 * 查询的关数
		 */
		private void getGoodQuestions() {
			// Cleared here so the messages posted below rebuild all three lists from this query
			// only.
			Api.confirmQuestion.clear();
			Api.goodQuestions.clear();
			Api.goodQuestion.clear();
			/** 查询-总的关数 */
			int userCheckpoint = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext()).getCount();
			int count = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext()).getGoodQuestionCount();

			// No checkpoint rows shows only the first checkpoint (message 1). When count is below
			// point, the first count entries are shown as passed with no next entry (message 4).
			// Otherwise, for point 2 or more, point - 1 entries are passed plus one next entry
			// (messages 2 then 1); point 0 or 1 falls back to the first checkpoint.
			if (userCheckpoint == 0) { /** 没有关数：过0关开始 */
				getNoUserConfirm();

			} else {
				/** 查询用户现在闯关的关数 */
				point = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext()).findCheckpoint()
						.getCheckpoint();
				if (count < point) {
					goodQuestions = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext())
							.findCheckpointQuestions(0, count);
					if (goodQuestions.size() > 0) {
						handler.sendEmptyMessage(4);
					}
					
				} else {
					// With point 5 the calls are findCheckpointQuestions(0, 4) for passed and (4,
					// 1) for the next checkpoint.
					if (point != 0 && point != 1) {
					
						/** 中间过关成功的集合 */
						goodQuestions = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext())
								.findCheckpointQuestions(0, point - 1);
						/** 中间要过关的集合 */
						goodQuestion = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext())
								.findCheckpointQuestions((point - 1), 1);
						
						sendHandler();
					} else {
						/** 查询用户的关数 */
						getNoUserConfirm();
					}
				}

			}
		}
		/**
		 * 没有过过关
		 */
		private void getNoUserConfirm() {
			
			
			/** 闯关第一关数据 */
			goodQuestion = BeanFactory.getInstance(UserCheckpointDao.class, getApplicationContext()).findCheckpointQuestions(0, 1);
			// An empty result posts nothing, leaving both buttons hidden.
			if (goodQuestion.size() > 0) {
				handler.sendEmptyMessage(1);
			}
		}
		/**
		 * 已过关和待过关的数据通知界面
		 */
		private void sendHandler() {
			
			
			// Message 2 is posted before 1, so Api.goodQuestions is filled before case 1 builds
			// its label from that list's size.
			if (goodQuestions.size() > 0) {
				handler.sendEmptyMessage(2);
			}
			if (goodQuestion.size() > 0) {
				handler.sendEmptyMessage(1);
			}
		}
		

		@Override
		protected void onPostExecute(List<Question> result) {
			super.onPostExecute(result);
			rl_loading.setVisibility(View.GONE);// LoadingView隐藏
			lv_start_confirm.setAdapter(new MyAdapter());// 加载数据
			lv_start_confirm.setOnItemClickListener(StartConfirmActivity.this);// item监听

		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rl_loading.setVisibility(View.VISIBLE);
		}
	}
	

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The label is the passed count plus one, e.g. third checkpoint after two passed.
			case 1:
				/** 数据：一个或没数据 */
				rl_confirm_no.setVisibility(View.VISIBLE);
				Api.goodQuestion.addAll(goodQuestion);
				tv_startConfirm_question_no.setText("第" + (Api.goodQuestions.size()+ 1) + "关");
				break;
			case 2:
				/** 数据：二个或二个以上 */
				rl_confirm_yes.setVisibility(View.VISIBLE);
				Api.goodQuestions.addAll(goodQuestions);
				getStatistical();
				break;
			case 3:/** 最后一个的时候需要、所有的显示完后，显示最后一关 */
				getStatistical();
				rl_confirm_no.setVisibility(View.GONE);
				break;
				
			case 4: /********  数据：一个以上 *******************/
				rl_confirm_no.setVisibility(View.GONE);
				rl_confirm_yes.setVisibility(View.VISIBLE);
				Api.goodQuestions.addAll(goodQuestions);
				getStatistical();
				break;
			// PayActivity opens on top without finishing this screen, so Back returns here.
			case 2035:{
				Intent  it=new Intent(StartConfirmActivity.this,PayActivity.class);
				startActivity(it);


			}
			break;
			

			default:
				break;
			}
		}
	};

	/** 适配器 ---返回已过关列表的size */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items come from the shared list, so the rows reflect whatever
			// Api.goodQuestions holds when the list draws.
			return Api.goodQuestions.size();
		}

		@Override
		public Object getItem(int position) {
			return Api.goodQuestions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Recycled rows reuse the holder stored as the view's tag, avoiding another
			// findViewById.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(StartConfirmActivity.this,
						R.layout.start_confirm_item, null);
				holder = new ViewHolder();
				holder.tv_startConfirm_question = (TextView) view
						.findViewById(R.id.tv_startConfirm_question);
				view.setTag(holder);
			}
			// The label shows the checkpoint's suit number, not its row position.
			holder.tv_startConfirm_question.setText("第"
					+ Api.goodQuestions.get(position).getSuitNumber() + "关");
			return view;
		}

		class ViewHolder {
			TextView tv_startConfirm_question;
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("闯关练习");
		MobclickAgent.onPause(this);
	}

}
