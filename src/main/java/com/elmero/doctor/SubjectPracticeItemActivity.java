/*
 * Lists the second-level subjects from the shared Api.categoryTwoItems, each with a progress
 * label, and opens a question session for the subject tapped. A tap first runs the Util.isPay
 * check, which is also given the handler. If the check passes, the tap saves the row, marks the
 * subject as started in preferences and asks QuestionHandlerUtil for that subject's questions. The
 * handler then opens CategoryQuestionActivity or shows a failure toast. getCategory copies names,
 * counts and a saved index into QuestionCategory rows for the adapter, and a broadcast from
 * CategoryQuestionActivity rebuilds those rows. onDestroy unregisters that receiver and sends this
 * class's own action broadcast.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.elmero.doctor.bean.QuestionCategory;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;
import com.elmero.doctor.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 科目练习二级列表
 * 
 */
public class SubjectPracticeItemActivity extends Activity implements
		View.OnClickListener {
	private ListView lv_subject_two;
	private MyAdapter myAdapter;
	private Button bt_back;
	/**
	 * Static row index set by the click listener and read by the handler when the questions finish
	 * loading.
	 */
	private static int positionFlag;
	private RelativeLayout rl_loading;
	private PerferencesUtil perferencesUtil;
	/**
	 * Action string broadcast from onDestroy; public and static so other classes can build a
	 * filter that matches it.
	 */
	public static String action = "subject.broadcast.activity";
	/**
	 * Runs on the main thread; Util.isPay also receives this handler as well as
	 * QuestionHandlerUtil, so the unpaid case can arrive here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2007: // 题目加载完成
				rl_loading.setVisibility(View.GONE);
				Intent intent3 = new Intent(getApplicationContext(),
						CategoryQuestionActivity.class);
				intent3.putExtra("titleName",
						Api.categoryTwoItems.get(positionFlag).getName());
				startActivity(intent3);
				break;
			case 2035: // 未付费，跳转付费页
				// No overlay change is needed here, because the overlay is shown only after the
				// pay check succeeds.
				Intent intent2 = new Intent(SubjectPracticeItemActivity.this,
						PayActivity.class);
				startActivity(intent2);
				break;
			case 2055: // 题目加载失败
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(SubjectPracticeItemActivity.this,
						R.string.practice_start_load_fail);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_practice_list_child);
		perferencesUtil = PerferencesUtil.getinstance(getApplicationContext());
		// Expects the "titlename" extra put by SubjectPracticeActivity; getExtras returns null for
		// an intent without extras, and this line would then throw.
		String titleName = (String) getIntent().getExtras().get("titlename");
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(titleName);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		lv_subject_two = (ListView) findViewById(R.id.lv_subject_two);
		myAdapter = new MyAdapter();
		// The rows are built once, before the adapter is attached, so getCount has a list; later
		// refreshes come only through the receiver.
		myAdapter.setData(getCategory());
		lv_subject_two.setAdapter(myAdapter);
		lv_subject_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean ret = Util.isPay(SubjectPracticeItemActivity.this,
						handler);
				// The load starts only when the check returns true; when it returns false, nothing
				// on this screen changes here.
				if (ret) {
					rl_loading.setVisibility(View.VISIBLE);
					positionFlag = position;
					// Writes 1 under "defaultIndex" plus the subject name, which getView checks to
					// switch the label from "0/N" to the saved-index form; for a subject named X,
					// the key is "defaultIndexX".
					perferencesUtil.saveInt(
							"defaultIndex"
									+ Api.categoryTwoItems.get(position)
											.getName(), 1);
					QuestionHandlerUtil.getSubjectQuestion(handler,
							getApplicationContext(), Api.categoryTwoItems.get(
									position).getId());
				}
			}
		});
		// Registered here and unregistered in onDestroy, so refreshes arrive for this activity's
		// whole life, including while CategoryQuestionActivity is in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CategoryQuestionActivity.action);
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh list on each call, so setData swaps the adapter's list instead of changing
	 * it; each index is read from preferences under "3" plus the name, with 0 as the default.
	 */
	private List<QuestionCategory> getCategory() {
		List<QuestionCategory> mlist = new ArrayList<QuestionCategory>();
		for (int i = 0; i < Api.categoryTwoItems.size(); i++) {
			QuestionCategory questionCategory = new QuestionCategory();
			int index = perferencesUtil.getInt(
					"3"
							+ Api.categoryTwoItems.get(i).getName(),
					0);
			questionCategory.setName(Api.categoryTwoItems.get(i).getName());
			questionCategory.setQuestionCount(Api.categoryTwoItems.get(i)
					.getQuestionCount());
			questionCategory.setIndex(index);
			mlist.add(questionCategory);
		}
		return mlist;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Must run before the adapter is attached, since getCount dereferences myLists.
		 */
		private void setData(List<QuestionCategory> categorys) {
			this.myLists = categorys;
		}

		private List<QuestionCategory> myLists;

		@Override
		public int getCount() {
			return myLists.size();
		}

		@Override
		public Object getItem(int item) {
			return myLists.get(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.subject_practice_list_child_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_subject_child_item.setText(myLists.get(position).getName());
			// The started flag is looked up by position in Api.categoryTwoItems, and the shown
			// index comes from myLists at the same position.
			int index = perferencesUtil.getInt(
					"defaultIndex"
					+ Api.categoryTwoItems.get(position).getName(),
					0);

			// Worked example for a subject with 25 questions: an unset flag shows "0/25"; a set
			// flag with a saved index of 4 shows 4+1, giving "5/25".
			if(index == 0){
				holder.tv_category_child_count.setText(("0" + "/" + String
						.valueOf(myLists.get(position).getQuestionCount())));
			}else {
				holder.tv_category_child_count.setText(((myLists.get(position).getIndex()+1) + "/" + String
						.valueOf(myLists.get(position).getQuestionCount())));
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_subject_child_item;
			TextView tv_category_child_count;

			public ViewHolder(View view) {
				tv_subject_child_item = (TextView) view
						.findViewById(R.id.learn_practice_child_name);
				tv_category_child_count = (TextView) view
						.findViewById(R.id.tv_category_child_count);
				view.setTag(this);
			}
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilding from preferences picks up indexes saved while the question screen ran;
			// notifyDataSetChanged then redraws the visible rows.
			myAdapter.setData(getCategory());
			myAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// Sends this class's action so that any receiver registered for it learns this list has
		// closed.
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause for page timing.
		MobclickAgent.onPageStart("科目练习二级"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("科目练习二级");
		MobclickAgent.onPause(this);
	}
}
