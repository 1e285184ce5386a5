/*
 * Shows the collected papers in a swipe list, where a swipe deletes a paper and a tap opens it.
 * mlist is the same list object as Api.havePaper, so a swipe delete changes the shared list that
 * the adapter and the handler both read. A tap shows the loading overlay, stores the row index in
 * Api.paperListIndex and asks QuestionHandlerUtil to load that paper. The outcome comes back to
 * the handler as message 2017 or 2018, and 2018 opens CollectPaperActivity. A delete posts 2019,
 * and the handler then redraws the list or closes the screen once it is empty.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.asynctask.DeleteDataTask;
import com.elmero.doctor.bean.AlreadyPaperListBean;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionHandlerUtil;
import com.elmero.doctor.util.QuestionUtils;

import java.net.URLDecoder;
import java.util.List;

public class CollectListActivity extends Activity implements AdapterView.OnItemClickListener {

	private SwipeMenuListView lv_have_paper;
	private MyAdapter myAdapter;
	private TextView title_name;
	private RelativeLayout rl_loading;
	/**
	 * Holds the Api.havePaper reference rather than a copy, so a removal here is seen everywhere
	 * Api.havePaper is read.
	 */
	private List<AlreadyPaperListBean> mlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_have_paper);

		mlist = Api.havePaper;

		lv_have_paper = (SwipeMenuListView) findViewById(R.id.lv_have_paper);

		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("收藏试卷");

		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myAdapter = new MyAdapter();
		lv_have_paper.setAdapter(myAdapter);

		lv_have_paper.setOnItemClickListener(this);

		// Every row gets the same menu with a single red delete item, which is why the click
		// listener handles only index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		lv_have_paper.setMenuCreator(creator);
		lv_have_paper.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				switch (index) {
				case 0:
					// The bean is fetched before mlist.remove, because after the removal the same
					// position points at the next row. Its id goes to DeleteDataTask and its paper
					// id to the local collection store.
					AlreadyPaperListBean alreadyPaperListBean = Api.havePaper.get(position);
					new DeleteDataTask(getApplicationContext(), 4).execute(alreadyPaperListBean.getId());
					QuestionUtils.removeCollectPaper(alreadyPaperListBean.getPaperId(), getApplicationContext());
					mlist.remove(position);
					// The refresh goes through the handler so that the empty-list check and
					// notifyDataSetChanged run on the main thread after the row has been removed.
					handler.sendEmptyMessage(2019);
					break;
				}
			}

		});

		lv_have_paper.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The overlay stays visible until the handler receives 2017 or 2018 for this request.
		rl_loading.setVisibility(View.VISIBLE);
		Api.paperListIndex = position;
		QuestionHandlerUtil.getHavePaperQuestions(getApplicationContext(), handler, position);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2017: // 试卷请求失败
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(getApplicationContext(), "试卷加载出错或不属于该专业");
				break;
			case 2018: // 试卷请求成功
				rl_loading.setVisibility(View.GONE);
				Intent intent = new Intent(getApplicationContext(), CollectPaperActivity.class);
				startActivity(intent);
				break;
			// Sent after a swipe delete. When the last paper is gone it shows a toast and
			// finishes; otherwise the rows are redrawn from the shortened list.
			case 2019:
				if(Api.havePaper.size() == 0) {
					PromptManager.showToast(getApplicationContext(), "您没有收藏试卷了");
					finish();
				}
				myAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * Adapts mlist row by row, and the item id is simply the row position.
	 */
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
			ViewHolder holder;
			// A new row inflates the item layout, and the ViewHolder constructor stores itself as
			// the view's tag. The getTag call below therefore works for both new and recycled
			// rows.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.activity_have_paper_item, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();

			AlreadyPaperListBean alreadyPaperListBean = mlist.get(position);

			holder.tv_have_paper_name.setText(URLDecoder.decode(alreadyPaperListBean.getName()));

			// The icon is picked by matching keywords in the decoded name. One keyword selects
			// yl_sdzj, another selects yl_zdzj, and every other name falls back to yl_mstj. The
			// name is URL-decoded once for display and again for each test.
			if (URLDecoder.decode(alreadyPaperListBean.getName()).contains("手动组卷")) {
				holder.iv_have_paper.setBackgroundResource(R.drawable.yl_sdzj);
			} else if (URLDecoder.decode(alreadyPaperListBean.getName()).contains("智能组卷")) {
				holder.iv_have_paper.setBackgroundResource(R.drawable.yl_zdzj);
			} else {
				holder.iv_have_paper.setBackgroundResource(R.drawable.yl_mstj);
			}
			// Reads the date from Api.havePaper, which is the same list as mlist, so it gives the
			// same bean as the row above.
			holder.tv_time_date.setText(Api.havePaper.get(position).getDate());
			return convertView;
		}
		class ViewHolder {
			public ImageView iv_have_paper;
			public TextView tv_have_paper_name,tv_time_date;

			public ViewHolder(View view) {
				iv_have_paper = (ImageView) view.findViewById(R.id.iv_have_paper);
				tv_have_paper_name = (TextView) view.findViewById(R.id.tv_have_paper_name);
				tv_time_date = (TextView) view.findViewById(R.id.tv_time_date);
				view.setTag(this);
			}

		}

	}

	/**
	 * Converts dp to pixels with the display density and truncates to int; for example, 90 dp on a
	 * screen with density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Starts Umeng page and session tracking under the same page name that onPause ends, so the
	 * two calls must stay paired.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("收藏试卷"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("收藏试卷");
		MobclickAgent.onPause(this);
	}

}
