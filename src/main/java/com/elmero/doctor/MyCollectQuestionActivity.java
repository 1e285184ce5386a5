/*
 * Shows the user's favourite questions in the shared practice screen. On create, a QueryTask shows
 * a loading overlay and reads the favourites in the background. It reloads Api.questionFavorites
 * from FavoriteQuestionDao only when the list size differs from the stored count. It then passes
 * the list to resetData with mode 2, or shows a toast and closes when there is nothing to show.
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
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PromptManager;

import java.util.List;

/**
 * 收藏题目
 *
 */
public class MyCollectQuestionActivity extends BasePracticeActivity {
	private RelativeLayout rl_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title_name=(TextView)findViewById(R.id.title_name);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		title_name.setText("我的收藏");
		initData();
	}

	private void initData() {
		QueryTask queryTask = new QueryTask();
		queryTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的收藏答题");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的收藏答题");
		MobclickAgent.onPause(this);
	}

	class QueryTask extends AsyncTask<Void, Void, List<Question>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A clickable overlay takes the taps, so the practice views underneath can't be used
			// while loading.
			rl_loading.setClickable(true);
			rl_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<Question> result) {
			super.onPostExecute(result);
			rl_loading.setClickable(false);
			rl_loading.setVisibility(View.GONE);
			// A null or empty list ends the screen, because there is nothing to practise.
			if (null != result && result.size() != 0) {
				resetData(result, 2, null, -1);
			} else {
				PromptManager.showToast(getApplicationContext(), "题库获取不完整，请稍后重试！");
				finish();
			}
		}

		@Override
		protected List<Question> doInBackground(Void... params) {
			FavoriteQuestionDao favoritedao = BeanFactory.getInstance(
					FavoriteQuestionDao.class, getApplicationContext());
			int count = favoritedao.getCount();
			// Only a size mismatch causes a reload: 5 cached and 5 stored means no query, even if
			// the stored rows have changed.
			if (Api.questionFavorites.size() != count) {
				Api.questionFavorites.clear();
				Api.questionFavorites.addAll(BeanFactory.getInstance(
						FavoriteQuestionDao.class, getApplicationContext())
						.findCollectQuestion());
			}
			// Returns the shared list itself, so resetData gets the same object that Api holds.
			return Api.questionFavorites;
		}

	}
}
