/*
 * Lists recommended papers from the shared Api.teacherLists, showing each URL-decoded name and
 * introduction, and starts a question session for the paper tapped. A tap passes the Util.isPay
 * check and then records the position in this.position, Api.paperListIndex and Api.haveTeacherID.
 * It clears Api.confirmQuestion and sends a request through SendData, with the paper id appended
 * to Connect.TEACHER_QUESTIONS. The handler hides the loading overlay for every message. On a
 * teacher-questions reply it parses Api.data into Api.teacherQuestions and opens
 * TeacherQuestionActivity with flag 1; an empty reply or a connection failure shows a toast
 * instead.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.bean.Category;
import com.elmero.doctor.bean.TeacherQuestion;
import com.elmero.doctor.util.GsonUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.SendData;
import com.elmero.doctor.util.Util;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;

/**
 * 名师推荐列表
 * 
 */
public class TeacherListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView lv_teacher_list;
	private MyAdapter myAdapter;
	/**
	 * Holds the same list reference that Api.teacherLists holds when onCreate runs; the click
	 * handler reads both.
	 */
	private List<Category> mlist;
	private RelativeLayout rl_loading;
	/**
	 * Tapped row, kept so the handler can read that paper's name once the reply arrives.
	 */
	private int position;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before the switch, so every message, including the unpaid one, removes the
			// overlay.
			rl_loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 2033: // 名师推荐题返回
				String teacherData = Api.data;
				// A null or empty reply leads to the failure toast instead of parsing.
				if (teacherData != null && !"".equals(teacherData)) {
					// The TypeToken subclass keeps the generic element type, which Gson needs
					// because List<TeacherQuestion> is erased at runtime.
					Type type = new TypeToken<List<TeacherQuestion>>() {
					}.getType();
					// The old list is cleared, and then the field is pointed at the newly parsed
					// list.
					Api.teacherQuestions.clear();
					Api.teacherQuestions = (List<TeacherQuestion>) GsonUtil
							.json2List(teacherData, type);
					Intent intent = new Intent(getApplicationContext(),
							TeacherQuestionActivity.class);
					intent.putExtra("flag", 1);
					// The title is handed over through the shared Api.titleName rather than as an
					// intent extra; URLDecoder.decode without a charset uses the platform default.
					Api.titleName = URLDecoder.decode(Api.teacherLists
							.get(position).getName());
					startActivity(intent);
				} else {
					PromptManager.showToast(TeacherListActivity.this, "获取名师推荐题失败");
				}
				break;
			case 2035: // 未付费，跳转付费页
				Intent intent2 = new Intent(TeacherListActivity.this,
						PayActivity.class);
				startActivity(intent2);
				break;
			case 1001: // 网络连接失败
				PromptManager.showToast(TeacherListActivity.this, "服务器连接失败，请稍候重试");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list);
		mlist = Api.teacherLists;
		lv_teacher_list = (ListView) findViewById(R.id.lv_teacher_list);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myAdapter = new MyAdapter();
		lv_teacher_list.setAdapter(myAdapter);
		lv_teacher_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Util.isPay also receives the handler; the request starts only when it returns true.
		boolean ret = Util.isPay(TeacherListActivity.this, handler);
		if (ret) {
			this.position = position;
			rl_loading.setVisibility(View.VISIBLE);
			Api.paperListIndex = position;
			Api.haveTeacherID = mlist.get(position).getId();
			// Cleared before each new paper request.
			Api.confirmQuestion.clear();
			SendData.startSent(Connect.TEACHER_QUESTIONS
					+ Api.teacherLists.get(position).getId(), null, handler,
					2032);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.teacher_list_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Category teacherItem = mlist.get(position);
			// Name and introduction are URL-decoded each time a row is bound.
			String name = URLDecoder.decode(teacherItem.getName());
			holder.tv_teacher_list_name.setText(name);
			String paperIntroduction = teacherItem.getPaperIntroduction();
			// TextUtils.isEmpty covers both null and ""; the else branch sets "" so a recycled row
			// does not keep the previous row's text.
			if (!TextUtils.isEmpty(paperIntroduction)) {
				holder.tv_teacher_list_des.setText(URLDecoder
						.decode(paperIntroduction));
			} else {
				holder.tv_teacher_list_des.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_teacher_list_name;
			TextView tv_teacher_list_des;

			public ViewHolder(View view) {
				tv_teacher_list_name = (TextView) view
						.findViewById(R.id.tv_teacher_list_name);
				tv_teacher_list_des = (TextView) view
						.findViewById(R.id.tv_teacher_list_des);
				view.setTag(this);
			}
		}
	}

	/**
	 * dp单位转化为像素单位
	 */
	private int dp2px(int value) {
		// applyDimension multiplies by the display density; for example, 10 dp at density 2.0
		// gives 20.0, and the cast truncates it to 20.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause for page timing.
		MobclickAgent.onPageStart("名师推荐"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("名师推荐");
		MobclickAgent.onPause(this);
	}

}
