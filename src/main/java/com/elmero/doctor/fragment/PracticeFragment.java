/*
 * The practice tab shows accuracy and progress counts and starts the practice modes.
 * getStatistical reads counts from the DAOs into static Api fields, and setStatistical renders
 * them. This runs on every onResume and whenever the "practice.broadcast.activity" broadcast
 * arrives, which MyFragment sends after a sync. Loading taps show an overlay and ask
 * QuestionHandlerUtil to load questions. Its reply codes reach the handler, which hides the
 * overlay and opens the matching screen. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so both calls follow the view's lifecycle.
 */
package com.elmero.doctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.BeganPracticeActivity;
import com.elmero.doctor.ExaminationEssenceListActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.StartConfirmActivity;
import com.elmero.doctor.StatistiActivity;
import com.elmero.doctor.SubjectPracticeActivity;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.dao.QuestionDao;
import com.elmero.doctor.dao.UserQuestionHistoryDao;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;

import java.text.DecimalFormat;

// 练习
public class PracticeFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout ll_practice_start, ll_practice_subject, ll_practice_through, ll_practice_kdjb;
	private RelativeLayout rl_statistical, rl_loading;
	private TextView tv_correct, tv_right_total, tv_have_do;
	/**
	 * Captured in onCreateView and used by getStatistical, including when the receiver calls it.
	 */
	private Context mContext;
	public static String action = "practice.broadcast.activity";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Subject questions are ready: hide the overlay and open subject practice.
			case 2005:
				rl_loading.setVisibility(View.GONE);
				Intent SubjecIntent = new Intent(getActivity(), SubjectPracticeActivity.class);
				startActivity(SubjecIntent);
				break;
			// Loading failed: hide the overlay and show a toast.
			case 2055:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(mContext, R.string.practice_start_load_fail);
				break;
			// Questions for a started practice are ready, so BeganPracticeActivity opens.
			case 2008:
				rl_loading.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(), BeganPracticeActivity.class);
				startActivity(intent);
				break;
			// Opens purchase without hiding the overlay.
			case 2035:
				Intent intent1 = new Intent(getActivity(), PayActivity.class);
				startActivity(intent1);
				break;
			// Reply to the ll_practice_kdjb tap: open the list screen.
			case 2051:
				rl_loading.setVisibility(View.GONE);
				Intent kdjbintent = new Intent(getActivity(), ExaminationEssenceListActivity.class);
				startActivity(kdjbintent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The intent's contents are ignored. Any matching broadcast only triggers a refresh of the
	 * counts.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getStatistical();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.practice_fragment, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// Registered before initData, but broadcasts are delivered on the main thread after this
		// call returns, so the text views are bound before the first onReceive.
		getActivity().registerReceiver(broadcastReceiver, filter);
		initData(view);
		return view;
	}

	/**
	 * The Api fields written here are the ones AnswerQuestionFragment reads. Exceptions are
	 * swallowed, so on failure the labels keep their old text, and fields assigned before the
	 * throw stay updated.
	 */
	private void getStatistical() {
		try {
			QuestionDao question = BeanFactory.getInstance(QuestionDao.class, mContext);
			UserQuestionHistoryDao history = BeanFactory.getInstance(UserQuestionHistoryDao.class, mContext);
			UserQuestionHistoryDao historyRight = BeanFactory.getInstance(UserQuestionHistoryDao.class, mContext);
			Api.historyCount = history.getCount();
			Api.rightCount = historyRight.getCurrentIsRightCount();
			Api.questionCount = question.getQuestionCount();
			setStatistical();
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("练习");
		getStatistical();
	}

	private void setStatistical() {
		// Accuracy is right over answered, unlike AnswerQuestionFragment, which divides by all
		// questions. For example, right 30 of history 50 shows 60.00%. Zero history shows "0.00%"
		// and skips the division.
		if (Api.historyCount != 0) {
			float scale = (Api.rightCount / (float) Api.historyCount) * 100;
			DecimalFormat df = new DecimalFormat("##0.00");
			String result = df.format(scale);
			tv_correct.setText(result + "%");
		} else {
			tv_correct.setText("0.00%");
		}
		// With the numbers above, the text reads "正确 30/50" and the progress reads "50/200" when
		// there are 200 questions.
		tv_right_total.setText("正确 " + Api.rightCount + "/" + Api.historyCount);
		tv_have_do.setText(Api.historyCount + "/" + Api.questionCount);
	}

	private void initData(View view) {
		ll_practice_start = (LinearLayout) view.findViewById(R.id.ll_practice_start);
		ll_practice_subject = (LinearLayout) view.findViewById(R.id.ll_practice_subject);
		ll_practice_through = (LinearLayout) view.findViewById(R.id.ll_practice_through);
		ll_practice_kdjb = (LinearLayout) view.findViewById(R.id.ll_practice_kdjb);
		rl_statistical = (RelativeLayout) view.findViewById(R.id.rl_statistical);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		tv_correct = (TextView) view.findViewById(R.id.tv_correct);
		tv_right_total = (TextView) view.findViewById(R.id.tv_right_total);
		tv_have_do = (TextView) view.findViewById(R.id.tv_have_do);
		ll_practice_start.setOnClickListener(this);
		ll_practice_subject.setOnClickListener(this);
		ll_practice_through.setOnClickListener(this);
		rl_statistical.setOnClickListener(this);
		ll_practice_kdjb.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_practice_start:
			// The overlay shows until the handler gets 2008 or 2055.
			rl_loading.setVisibility(View.VISIBLE);
			QuestionHandlerUtil.getQuestions(handler, getActivity());
			break;
		case R.id.ll_practice_subject:
			rl_loading.setVisibility(View.VISIBLE);
			QuestionHandlerUtil.getSubjectOneItem(handler, getActivity());
			break;
		case R.id.ll_practice_through:
			// Opens its confirm screen directly, with no loading step.
			Intent startConfirmIntent = new Intent(getActivity(), StartConfirmActivity.class);
			startActivity(startConfirmIntent);
			break;
		case R.id.rl_statistical:
			Intent sintent = new Intent(mContext, StatistiActivity.class);
			startActivity(sintent);
			break;
		case R.id.ll_practice_kdjb:
			rl_loading.setVisibility(View.VISIBLE);
			QuestionHandlerUtil.getKDJBs(handler, getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onCreateView, so each created view registers and unregisters
		// once.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("练习");
	}
}
