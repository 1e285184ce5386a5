/*
 * Shows the first-level practice subjects from the shared Api.categoryOneItems list and opens the
 * second-level list for the subject tapped. A tap saves the row in positionFlag, shows the loading
 * overlay and asks QuestionHandlerUtil to fetch that subject's children by id. When the
 * load-finished message reaches the handler, it hides the overlay and starts
 * SubjectPracticeItemActivity with the saved row's name and id. The adapter reads
 * Api.categoryOneItems on every call, so that list must be filled before this screen is shown.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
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
import com.elmero.doctor.util.QuestionHandlerUtil;

/**
 * 
 * 科目练习
 * 
 */
public class SubjectPracticeActivity extends Activity implements
		View.OnClickListener {
	private Button bt_back;
	private ListView lv_subject_one;
	private MyAdapter myAdapter;
	/**
	 * Static, so one tapped-row index is shared by every instance of this activity and stays set
	 * until the next tap overwrites it.
	 */
	private static int positionFlag;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; it is the
	 * handler that QuestionHandlerUtil reports to.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2006: // 二级科目加载完成
				rl_loading.setVisibility(View.GONE);
				Intent intent = new Intent(getApplicationContext(),
						SubjectPracticeItemActivity.class);
				// The row comes from positionFlag, not from the message, so the extras describe
				// the last row tapped; "titlename" is the key SubjectPracticeItemActivity reads
				// for its title.
				intent.putExtra("titlename",
						Api.categoryOneItems.get(positionFlag).getName());
				intent.putExtra("parentId",
						Api.categoryOneItems.get(positionFlag).getId());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	private RelativeLayout rl_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_practice_list_group);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		lv_subject_one = (ListView) findViewById(R.id.lv_subject_one);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		myAdapter = new MyAdapter();
		lv_subject_one.setAdapter(myAdapter);
		lv_subject_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved before the request starts because the handler needs it once the load
				// completes.
				positionFlag = position;
				// Only the load-finished case in the handler hides this overlay again.
				rl_loading.setVisibility(View.VISIBLE);
				QuestionHandlerUtil.getSubjectTwoItem(handler,
						getApplicationContext(),
						Api.categoryOneItems.get(position).getId());
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the shared list on every call, so the rows reflect Api.categoryOneItems at the
			// time they are drawn.
			return Api.categoryOneItems.size();
		}

		@Override
		public Object getItem(int item) {
			return Api.categoryOneItems.get(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered; the ViewHolder
			// constructor stores itself as the view's tag, which the getTag cast below relies on.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.subject_practice_list_group_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_subject_item.setText(Api.categoryOneItems.get(position)
					.getName());
			holder.tv_category_count
					.setText(String.valueOf(Api.categoryOneItems.get(position)
							.getQuestionCount()));
			return convertView;
		}

		class ViewHolder {
			TextView tv_subject_item;
			TextView tv_category_count;

			public ViewHolder(View view) {
				tv_subject_item = (TextView) view
						.findViewById(R.id.learn_practice_group_category);
				tv_category_count = (TextView) view
						.findViewById(R.id.tv_category_count);
				view.setTag(this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause so the analytics library can time this
		// page.
		MobclickAgent.onPageStart("科目练习"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("科目练习");
		MobclickAgent.onPause(this);
	}
}
