/*
 * Changes the user's password. On save, the three fields are read and isPswOK checks them against
 * each other and against the password kept URL-encoded in preferences. EditUserPswTask then posts
 * the login name, old password and new password to Connect.ModifyPwd off the main thread. The task
 * turns the reply into message 0 for failure or 1 for success, and the handler hides the loading
 * overlay. On success it stores the new password URL-encoded under "Password" and closes the
 * screen.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends Activity implements View.OnClickListener {
	private ClearEditText et_update_password,et_update_newpassword, et_update_newpassword_ok;
	private RelativeLayout rl_loading;
	private TextView tv_load;
	/**
	 * Set on each save tap and read by the handler after success, so it holds the value that was
	 * sent.
	 */
	private String newpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_password);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		tv_load = (TextView) findViewById(R.id.tv_load);

		et_update_password = (ClearEditText) findViewById(R.id.et_update_password);
		et_update_newpassword = (ClearEditText) findViewById(R.id.et_update_newpassword);
		et_update_newpassword_ok = (ClearEditText) findViewById(R.id.et_update_newpassword_ok);


		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		LinearLayout ll_save_password = (LinearLayout) findViewById(R.id.ll_save_password);
		ll_save_password.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back: // 退出
			finish();
			break;
		case R.id.ll_save_password: // 保存密码
			KeyBoardUtils.closeKeybord(et_update_newpassword_ok, this);
			String password = et_update_password.getText().toString().trim();
			newpassword = et_update_newpassword.getText().toString().trim();
			String newpassword_ok = et_update_newpassword_ok.getText().toString().trim();
			// The login name is URL-encoded before it is sent; a missing name becomes an empty
			// string.
			String loginname = URLEncoder.encode(PerferencesUtil.getinstance(this).getString("loginname", "")).toString();

			if (Util.isNetwork(this)) {

				// Without a network nothing happens. The overlay appears only after every check in
				// isPswOK has passed.
				if (isPswOK(password, newpassword, newpassword_ok)) {
					rl_loading.setVisibility(View.VISIBLE);
					tv_load.setText("正在修改密码..");

					new EditUserPswTask(loginname, password, newpassword).execute();
				}
			}

			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: // 修改失败
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(EditPasswordActivity.this, "修改密码失败");
				break;
			case 1: // 修改密码成功
				// Stored URL-encoded so that isPswOK can decode it again on the next change.
				PerferencesUtil.getinstance(EditPasswordActivity.this).saveString("Password",
						URLEncoder.encode(newpassword).toString());
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(EditPasswordActivity.this, "修改密码成功");
				finish();
				break;

				

			default:
				break;
			}
		}

	};


	/**
	 * Returns true only when every check passes; the first check that fails shakes its field,
	 * shows one toast and returns false. Lengths from 6 to 18 inclusive are allowed, so "12345"
	 * fails and "123456" passes. The stored password is URL-decoded before comparison, so a stored
	 * "a%2Bb" matches a typed "a+b".
	 */
	public boolean isPswOK(String password,String newPassword, String pswok) {
		String psw = PerferencesUtil.getinstance(getApplicationContext()).getString("Password", "");
		
		if (TextUtils.isEmpty(password)) {
			et_update_password.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "原始密码不能为空");
		} else if (TextUtils.isEmpty(newPassword)) {
			et_update_newpassword.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "新密码不能为空");
		} else if (TextUtils.isEmpty(pswok)) {
			et_update_newpassword_ok.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "重复密码不能为空");
		} else if (!newPassword.equals(pswok)) {
			et_update_newpassword_ok.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "两次密码不一致");
		} else if (newPassword.length() > 18 || newPassword.length() < 6) {
			et_update_newpassword.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "密码长度为6-18位");
		} else if (pswok.length() > 18 || pswok.length() < 6) {
			et_update_newpassword_ok.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "密码长度为6-18位");
		} else if (!password.equals(URLDecoder.decode(psw).toString())) {
			et_update_password.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "原密码不正确");
		} else {
			return true;
		}
		return false;
	}

	class EditUserPswTask extends AsyncTask<Void, Void, String> {

		private String newPsw;
		private String loginname, password;

		public EditUserPswTask(String loginname, String password, String newPsw) {
			this.loginname = loginname;
			this.newPsw = newPsw;
			this.password = password;
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {

				// Only errcode 1 sends message 1. Message 0 is sent for errcode 0, any other code,
				// a missing errcode (optInt gives 0), an empty body or unparsable JSON.
				if (!TextUtils.isEmpty(result)) {
					JSONObject resultjson = new JSONObject(result);

					int flag = resultjson.optInt("errcode");
					if (flag == 0) {

						handler.sendEmptyMessage(0);
					} else if (flag == 1) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(Void... params) {
			byte[] data = PayUtil.httpPost(Connect.ModifyPwd,
					PostField.getUpdateUserPassword(loginname, password, newPsw));
			// A null response becomes an empty string, so onPostExecute takes the failure path.
			// The bytes are decoded with the platform default charset.
			return data != null ? new String(data) : "";

		}
	}

	/**
	 * Starts Umeng page and session tracking under the page name that onPause ends with the
	 * matching calls.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改密码"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改密码");
		MobclickAgent.onPause(this);
	}

}
