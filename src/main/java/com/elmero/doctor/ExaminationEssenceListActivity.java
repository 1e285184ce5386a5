/*
 * Lists the exam-point digests held in Api.kdjbs and opens the chosen entry's PDF, limiting access
 * by login state, purchase state and a viewable index. onCreate reads the user checkpoint from
 * UserCheckpointDao and reads the purchase flag, user id and login flag from preferences. It then
 * binds the adapter and, for logged-in users, starts SycKDJBIndexTask with the handler. The
 * handler updates index, opens the purchase screen, requests and shares an invite code, and
 * reports server errors. MyAdapter draws entries below the checkpoint in a dark colour and the
 * rest in a light one.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.umeng.socialize.UMShareAPI;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.asynctask.SycKDJBIndexTask;
import com.elmero.doctor.bean.ExaminationEssence;
import com.elmero.doctor.dao.UserCheckpointDao;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.SendData;
import com.elmero.doctor.util.Util;

import org.json.JSONObject;

/**
 * 
 * ExaminationEssenceListActivity.java
 * 
 * 考点精编列表界面
 *

 */
public class ExaminationEssenceListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView lv_kdjb_list;
	private MyAdapter myAdapter;
	private int isPay;
	private int checkPoint;
	private RelativeLayout rl_loading;
	private String userId;
	private Boolean isLogin;

	/**
	 * Highest list position, inclusive, that a logged-in user without full access may open. It
	 * starts at 2, which covers the first three entries. Message 2053 replaces it, and if the
	 * message's obj is not an Integer it falls back to 2.
	 */
	private int index = 2;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case 2035:// 打开购买页面
				Intent payIntent = new Intent(
						ExaminationEssenceListActivity.this, PayActivity.class);
				startActivity(payIntent);
				break;

			case 2053:// 设置可查看的考点精编序号
				try {
					index = (Integer) msg.obj;
				} catch (Exception e) {
					index = 2;
				}
				break;

			case 2033:// 获取邀请码成功
				rl_loading.setVisibility(View.GONE);

				try {
					// Reads the invite code from the shared Api.data reply. Any failure while
					// parsing or sharing is passed to message 1001, so the user sees the
					// server-error toast.
					JSONObject object1 = new JSONObject(Api.data);
					int InviteCode = object1.optInt("InviteCode");

					Util.shareApp(InviteCode,
							ExaminationEssenceListActivity.this);
				} catch (Exception e) {
					handler.sendEmptyMessage(1001);
				}
				break;
			case 1001:// 服务器连接失败
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(ExaminationEssenceListActivity.this,
						"服务器链接失败，请稍候重试");
				break;

			case 2054:// 获取邀请码
				// Only logged-in users may request an invite code. The request URL is the
				// user-code endpoint plus the stored user id, and SendData is given this handler
				// and what value 2032.
				if (isLogin) {
					rl_loading.setVisibility(View.VISIBLE);
					SendData.startSent(Connect.GET_USER_CODE + userId, "",
							handler, 2032);
				} else {
					PromptManager.showToast(ExaminationEssenceListActivity.this,
							"登录后才可使用分享功能");
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kdjb_list);

		// Stored checkpoint minus one. MyAdapter darkens positions below this value, so a stored
		// checkpoint of 4 gives 3 and darkens positions 0 to 2.
		checkPoint = BeanFactory
				.getInstance(UserCheckpointDao.class,
						getApplicationContext()).findCheckpoint()
				.getCheckpoint() - 1;
		PerferencesUtil perferencesUtil = PerferencesUtil
				.getinstance(ExaminationEssenceListActivity.this);
		// 10086 is only the default used when no "iskey" value is stored.
		isPay = perferencesUtil.getInt("iskey", 10086);
		userId = perferencesUtil.getString("userId", "");
		isLogin = perferencesUtil.getBoolean("isLogin", false);

		lv_kdjb_list = (ListView) findViewById(R.id.lv_kdjb_list);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		myAdapter = new MyAdapter();
		lv_kdjb_list.setAdapter(myAdapter);
		lv_kdjb_list.setOnItemClickListener(this);

		getIndex();
	}

	private void getIndex() {
		// Logged-out users never fetch an index, so index keeps its default of 2.
		if (isLogin) {
			new SycKDJBIndexTask(
					ExaminationEssenceListActivity.this,
					handler,
					rl_loading).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isLogin) {
			// 专业版可查看全部
			if (Util.isgo(isPay) == 188753766) {
				goPDFIntent(position);

			} else {
				// With index 5, positions 0 to 5 open directly. When index is 29, tapping position
				// 30 or later shows the yes/no purchase prompt. Every other locked tap shows
				// PromptFXMDialog.
				if (index >= position) {
					goPDFIntent(position);
				} else if (position >= 30 && index == 29) {
					String info = "分享最高可查看30个考点精编，如果需要查看更多，请购买专业版功能";
					PromptManager.PromptDialog(
							ExaminationEssenceListActivity.this, info, "是", "否",
							handler, 2);
				} else {
					PromptManager.PromptFXMDialog(
							ExaminationEssenceListActivity.this, handler);
				}
			}
		} else {
			// Logged-out users may open positions 0 to 2 only, whatever index holds.
			if (position <= 2) {
				goPDFIntent(position);
			} else {
				PromptManager.PromptFXMDialog(
						ExaminationEssenceListActivity.this, handler);
			}
		}
	}

	/**
	 * 打开指定位置的考点精编 PDF
	 */
	private void goPDFIntent(int position) {
		Intent pdfIntent = new Intent(ExaminationEssenceListActivity.this,
				KDJBPDFActivity.class);
		// The tapped position indexes Api.kdjbs directly, so the list must not change between
		// drawing and the tap. The entry's URL is passed in the "extension" extra.
		pdfIntent.putExtra("extension", Api.kdjbs.get(position).getUrl());
		startActivity(pdfIntent);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared Api.kdjbs list on every call, so an empty list shows no rows.
			return Api.kdjbs.size();
		}

		@Override
		public Object getItem(int position) {
			return Api.kdjbs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(
						ExaminationEssenceListActivity.this.getApplicationContext(),
						R.layout.list_kdjb_item, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();

			ExaminationEssence kdjb = Api.kdjbs.get(position);
			holder.tv_kdjb_list_name.setText(kdjb.getName());
			// The checkPoint > 0 test keeps every row light when the stored checkpoint is 1 or
			// less.
			if (position < checkPoint && checkPoint > 0) {
				holder.tv_kdjb_list_name
						.setTextColor(Color.parseColor("#575759"));
			} else {
				holder.tv_kdjb_list_name
						.setTextColor(Color.parseColor("#c1c1c1"));
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv_kdjb_list_name;

			public ViewHolder(View view) {
				super();
				tv_kdjb_list_name = (TextView) view
						.findViewById(R.id.tv_kdjb_list_name);
				// The holder stores itself as the row's tag, and getView reads it back from there
				// for both new and recycled rows.
				view.setTag(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 开启友盟页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("考点精编"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * 关闭友盟页面统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("考点精编"); // 保证 onPageEnd 在onPause 之前调用,因为
												// onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to UMShareAPI so it can handle the return from any share screen it
		// opened.
		super.onActivityResult(requestCode, resultCode, data);
		/** attention to this below ,must add this **/
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
