/*
 * Shows the user's wrong answers in the shared practice screen. On create, a QueryTask shows a
 * loading overlay and loads Api.wrongQuestions in the background. It reloads that list from
 * WrongQuestionDao only when its size differs from the stored count. The result goes to resetData
 * with mode 1, or a toast is shown and the screen closes when no wrong questions exist.
 */
package com.elmero.doctor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.bean.Question;
import com.elmero.doctor.dao.WrongQuestionDao;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PromptManager;

import java.util.List;

/**
 * 错题集
 *
 */
public class MyWrongQuestionActivity extends BasePracticeActivity {
	private RelativeLayout rl_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title_name=(TextView)findViewById(R.id.title_name);
		 rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		title_name.setText("我的错题");
		initData();
	}

	private void initData() {
		QueryTask queryTask = new QueryTask();
		queryTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的错题答题");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的错题答题");
		MobclickAgent.onPause(this);
	}

	class QueryTask extends AsyncTask<Void, Void, List<Question>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A clickable overlay takes the taps, so the views underneath can't be used while
			// loading.
			rl_loading.setClickable(true);
			rl_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			super.onPostExecute(result);
			rl_loading.setClickable(false);
			rl_loading.setVisibility(View.GONE);
			// A null or empty list closes the screen.
			if (null != result && result.size() != 0) {
				resetData(result, 1, null, -1);
			} else {
				PromptManager.showToast(getApplicationContext(), "无错题记录！");
				finish();
			}
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			WrongQuestionDao wrongdao = BeanFactory.getInstance(
					WrongQuestionDao.class, getApplicationContext());
			int count = wrongdao.getCount();
			// Only a size mismatch causes a reload: 3 cached and 3 stored means no query, even if
			// the stored rows have changed.
			if (Api.wrongQuestions.size() != count) {
				Api.wrongQuestions.clear();
				Api.wrongQuestions.addAll(BeanFactory.getInstance(
						WrongQuestionDao.class, getApplicationContext())
						.findWrongQuestion());
			}
			// Returns the shared list itself, not a copy.
			return Api.wrongQuestions;
		}

	}
}
