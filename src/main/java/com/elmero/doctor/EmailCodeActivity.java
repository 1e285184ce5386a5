/*
 * Binds an email address to the signed-in account by sending the verification code the user typed.
 * onCreate reads the target address from the launching intent, and tapping the bind row checks the
 * network and a non-empty code, shows the loading overlay, then starts EditUserEmailTask with the
 * stored login name and password. The task posts the fields on a background thread, and
 * onPostExecute maps the reply's errcode to a handler message: 0 shows the server text, 1 stores
 * the email and closes the screen, and an empty or unparsable reply shows a failure toast. The
 * server's errmsg reaches the handler through the shared message field.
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
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;
import com.elmero.doctor.wx.PayUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 绑定邮箱验证码界面
 * 
 *
 */
public class EmailCodeActivity extends Activity implements View.OnClickListener {

	private ClearEditText et_email_code;
	private LinearLayout ll_bind_code;
	private RelativeLayout rl_loading;
	private TextView tv_load;
	private String email;
	private String message;

	/**
	 * Runs on the main thread, and cases 0, 1 and 3 each hide the loading overlay shown in
	 * onClick. Cases 0 and 1 toast the message field, which onPostExecute assigns before sending,
	 * so that assignment must stay ahead of the send.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(EmailCodeActivity.this, message);
				break;
			case 1:
				// Only errcode 1 persists the address under "Email", using the unencoded value
				// from the launching intent.
				PerferencesUtil.getinstance(EmailCodeActivity.this)
						.saveString("Email", email);
				PromptManager.showToast(EmailCodeActivity.this, message);
				finish();
				rl_loading.setVisibility(View.GONE);
				break;
			case 3:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(EmailCodeActivity.this, "绑定邮箱失败！");
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_code);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		ll_bind_code = (LinearLayout) findViewById(R.id.ll_bind_code);
		ll_bind_code.setOnClickListener(this);
		tv_load = (TextView) findViewById(R.id.tv_load);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		et_email_code = (ClearEditText) findViewById(R.id.et_email_code);
		// The launching intent must carry an extras bundle with the address under "email", because
		// this value is later URL-encoded and sent.
		email =(String) getIntent().getExtras().get("email");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_bind_code:
			 // Without a network the tap does nothing and shows no prompt.
			 if (Util.isNetwork(EmailCodeActivity.this)) 
			 {	
				 String code = et_email_code.getText().toString().trim();
					if (!TextUtils.isEmpty(code))
					{
						rl_loading.setVisibility(View.VISIBLE);
						tv_load.setText("正在绑定邮箱..");

						// Login name, email and code are URL-encoded with the platform default
						// charset before they reach the task, while the stored password is passed
						// unchanged.
						String loginname = URLEncoder.encode(
								PerferencesUtil.getinstance(EmailCodeActivity.this)
										.getString("loginname", "")).toString();
						String Password = PerferencesUtil.getinstance(EmailCodeActivity.this)
								.getString("Password", "");
						new EditUserEmailTask(loginname, Password,URLEncoder.encode(email).toString(),
								URLEncoder.encode(code).toString()).execute();
					}
					else 
					{
						et_email_code.setShakeAnimation();
						PromptManager.showToast(getApplicationContext(),
								"验证码不能为空");
					}
			 }		
			break;

		default:
			break;
		}
	}

	class EditUserEmailTask extends AsyncTask<Void, Void, String> {

		private String code;
		private String loginname;
		private String password;
		private String email;

		public EditUserEmailTask(String loginname, String password,
				String email, String code) {
			this.loginname = loginname;
			this.email = email;
			this.password = password;
			this.code = code;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result))
			{
				try 
				{
					JSONObject object = new JSONObject(result);
					// optInt yields 0 when errcode is absent, so such a reply takes the errcode 0
					// path and toasts errmsg, which is empty if it is also absent.
					int flag = object.optInt("errcode");
					message = object.optString("errmsg");
					if (flag == 0) 
					{
						handler.sendEmptyMessage(0);
					} 
					else if (flag == 1) 
					{
						handler.sendEmptyMessage(1);
					} 
				} catch (JSONException e) {
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}

			}
			else 
			{
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {// 绑定邮箱验证码
			String respond = "";
			// A null body from httpPost leaves the response empty, and onPostExecute treats that
			// as failure and sends message 3.
			byte[] bytes = PayUtil.httpPost(Connect.BIND_EMAIL,
					PostField.getBindEmail(loginname, password, email, code));
			if (bytes != null) {
				respond = new String(bytes);
			}
			return respond;
		}
	}

	/**
	 * 开启友盟页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绑定邮箱验证码"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * 关闭友盟页面统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定邮箱验证码"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
