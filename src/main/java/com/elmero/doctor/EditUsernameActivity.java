/*
 * Edits the user's display name. onCreate fills the field from the stored "username". On save, the
 * trimmed input is checked for empty and for more than 10 characters, then URL-encoded together
 * with the stored login name and sent with the stored password by EditUserNameTask. The task
 * parses "errcode" from the reply and sends message 1 or 0 to the handler. On 1 the handler saves
 * the new name to preferences and closes the screen; on 0 it shows a failure toast.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.util.KeyBoardUtils;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;
import com.elmero.doctor.wx.PayUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUsernameActivity extends Activity implements View.OnClickListener {

	private ClearEditText et_username;
	/**
	 * Set only when save is pressed. The handler later stores this plain, unencoded value, not the
	 * URL-encoded one sent to the server.
	 */
	private String username;
	private RelativeLayout rl_loading;
	private TextView tv_load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_username);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		tv_load = (TextView) findViewById(R.id.tv_load);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		LinearLayout ll_save_username = (LinearLayout) findViewById(R.id.ll_save_username);
		ll_save_username.setOnClickListener(this);
		et_username = (ClearEditText) findViewById(R.id.et_username);
		// This local variable hides the field, so loading the screen leaves the field null until
		// save is pressed.
		String username = PerferencesUtil.getinstance(this).getString("username", "");
		et_username.setText(username);
		et_username.setSelection(username.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_save_username:
			KeyBoardUtils.closeKeybord(et_username, this);
			if (Util.isNetwork(this)) {
				username = et_username.getText().toString().trim();
				if (!TextUtils.isEmpty(username)) {
					// length() counts UTF-16 units, so for example an 11-character Chinese name is
					// rejected while a 10-character one passes. Spaces at either end were already
					// trimmed.
					if (username.length() > 10) {
						et_username.setShakeAnimation();
						PromptManager.showToast(getApplicationContext(), "姓名不能超过10个字符");
					} else {
						rl_loading.setVisibility(View.VISIBLE);
						tv_load.setText("正在修改姓名..");
						// Name and login name are URL-encoded before PostField builds the body.
						// The password read below is passed on as stored.
						String name = URLEncoder.encode(username).toString();
						String loginname = PerferencesUtil.getinstance(this).getString("loginname", "");
						loginname = URLEncoder.encode(loginname).toString();
						String password = PerferencesUtil.getinstance(this).getString("Password", "");
						new EditUserNameTask(loginname, name, password).execute();
					}
				} else {
					et_username.setShakeAnimation();
					PromptManager.showToast(this, "姓名不能为空");
				}
			}

			break;
		default:
			break;
		}
	}

	class EditUserNameTask extends AsyncTask<Void, Void, String> {
		private String loginname;
		private String name;
		private String password;

		public EditUserNameTask(String loginname, String name, String password) {
			this.loginname = loginname;
			this.name = name;
			this.password = password;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null reply from PayUtil.httpPost becomes a null result, which onPostExecute treats
			// the same as a failure.
			byte[] result = PayUtil.httpPost(Connect.ModifyName, PostField.getEditUsername(loginname, name, password));
			if (result == null) {
				return null;
			}
			return new String(result);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					// optInt gives 0 when "errcode" is missing, so a reply without it counts as a
					// failure. Only the value 1 counts as success.
					int flag = json.optInt("errcode");
					if (flag == 0) {// 失败
						handler.sendEmptyMessage(0);
					} else if (flag == 1) { // 成功
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(0);
			}

		};

		protected void onPreExecute() {
			super.onPreExecute();
		};
	};
	/**
	 * Runs on the main thread, so the preference save, the loading view and finish() are all
	 * handled here. Message 1 means the server accepted the name, message 0 means it did not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The name is saved locally only after the server accepts it. EditUserInfoActivity
				// then shows it, because its onResume reads "username" again.
				PerferencesUtil.getinstance(EditUsernameActivity.this).saveString("username", username);
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(EditUsernameActivity.this, "姓名修改成功");
				finish();
				break;
			case 0:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(EditUsernameActivity.this, "姓名修改失败");
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改姓名");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改姓名");
		MobclickAgent.onPause(this);
	}
}
