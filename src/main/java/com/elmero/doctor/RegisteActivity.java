/*
 * Collects the registration form and checks it locally in isRegist, which also copies the trimmed
 * inputs into fields. It then asks the server through validateMobileAndLoginName whether the login
 * name and phone may be used. On errcode 1 it starts RegistCodeActivity, passing the values as
 * extras. The static mContext lets that next screen finish this one after registering, and
 * onDestroy clears it. The user type sent along is read from preferences under "jobIndex".
 */
package com.elmero.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.RequestMethod;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.http.NoHttpUtils;
import com.elmero.doctor.http.Result;
import com.elmero.doctor.http.listener.SimpleHttpListener;
import com.elmero.doctor.http.request.EntityRequest;
import com.elmero.doctor.nohttp.BActivity;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;

public class RegisteActivity extends BActivity implements OnClickListener {
	private ClearEditText et_regist_loginname;
	private ClearEditText et_regist_username;
	private ClearEditText et_regist_password;
	private ClearEditText et_regist_passwordok;
	private ClearEditText et_regist_phone;
	private ClearEditText et_regist_inviteCode;
	/**
	 * Holds the live instance from onCreate until onDestroy so RegistCodeActivity can close this
	 * screen after a successful registration.
	 */
	public static RegisteActivity mContext;
	private RelativeLayout rl_loading;
	private TextView tv_load;
	private String loginname;
	private String username;
	private String password;
	private String passwordok;
	private String phone;
	private int jobIndex;
	private String inviteCode;

	private String errmsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe);
		initView();
		mContext = this;
		// Defaults to 0 when no jobIndex was saved; it travels as the "indexJob" extra and becomes
		// UserType in the registration request.
		jobIndex = PerferencesUtil.getinstance(RegisteActivity.this).getInt(
				"jobIndex", 0);
	}

	private void initView() {
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		et_regist_phone = (ClearEditText) findViewById(R.id.et_regist_phone);
		et_regist_loginname = (ClearEditText) findViewById(R.id.et_regist_loginname);
		et_regist_username = (ClearEditText) findViewById(R.id.et_regist_username);
		et_regist_password = (ClearEditText) findViewById(R.id.et_regist_password);
		et_regist_passwordok = (ClearEditText) findViewById(R.id.et_regist_passwordok);
		et_regist_inviteCode = (ClearEditText) findViewById(R.id.et_regist_inviteCode);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		tv_load = (TextView) findViewById(R.id.tv_load);
		LinearLayout ll_save_regist = (LinearLayout) findViewById(R.id.ll_save_regist);
		ll_save_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			this.finish();
			break;

		case R.id.ll_save_regist:
			// Read before isRegist because its length check dereferences inviteCode; trim always
			// gives a non-null string here.
			inviteCode = et_regist_inviteCode.getText().toString().trim();
			// isRegist must run first: it fills loginname, phone, username and password, which the
			// request and later the intent use.
			if (isRegist()) {
				if (Util.isNetwork(getApplicationContext())) {
					validateMobileAndLoginName(loginname, phone);
				} else {
					// Offline, only the loading layout is hidden; no message is shown by this
					// branch.
					rl_loading.setVisibility(View.GONE);
				}
			}
			break;
		}
	}


	/**
	 * The parameters shadow the fields, while password, username, jobIndex and inviteCode are read
	 * from fields when the response arrives, so they hold whatever isRegist stored last.
	 */
	private void validateMobileAndLoginName(final String loginname, final String phone) {
		EntityRequest request = new EntityRequest<JSONObject>(Connect.VALIDATE_MOBILE_LOGINNAME,RequestMethod.GET,JSONObject.class);
		request.setCancelSign("RegisteActivity");
		request.add("loginId",loginname);
		request.add("phoneNumber",phone);
		NoHttpUtils.getInstance().add(this, "正在验证...", true, 0, request,
				new SimpleHttpListener<JSONObject>(){

					@Override
					public void onFailed(int what) {
						super.onFailed(what);
						PromptManager.showToast(RegisteActivity.this,
								"验证失败，请重试");
					}

					@Override
					public void onSucceed(int what, Result<JSONObject> result) {
						JSONObject jsonObject = result.getResult();
						Integer errcode = jsonObject.getInteger("errcode");
						String errmsg = jsonObject.getString("errmsg");
						// Only errcode 1 means the login name and phone are free; anything else
						// shows the server's errmsg.
						if (1 == errcode) {//可以注册
							Intent intent = new Intent(RegisteActivity.this,
									RegistCodeActivity.class);
							intent.putExtra("loginname", loginname);
							intent.putExtra("password", password);
							intent.putExtra("indexJob", jobIndex);
							intent.putExtra("username", username);
							// An empty string is passed for a blank code so RegistCodeActivity's
							// isEmpty check leaves InviteCode out of the request.
							intent.putExtra("inviteCode",
									TextUtils.isEmpty(inviteCode) ? "" : inviteCode);
							intent.putExtra("phone", phone);
							startActivity(intent);
						}else {
							PromptManager.showToast(RegisteActivity.this,
									errmsg);
						}
					}
				});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shakes the field, shows a
	 * toast and returns false. The order is: name, login name, password, password length 6 to 18,
	 * confirmation, match, phone, phone format, login name at most 20, name at most 10, invite
	 * code at most 8. For example, "abc12" has length 5 and fails the length rule.
	 */
	private boolean isRegist() {
		loginname = et_regist_loginname.getText().toString().trim();
		phone = et_regist_phone.getText().toString().trim();
		username = et_regist_username.getText().toString().trim();
		password = et_regist_password.getText().toString().trim();
		passwordok = et_regist_passwordok.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			et_regist_username.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"姓名不能为空");
		} else if (TextUtils.isEmpty(loginname)) {
			et_regist_loginname.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"登录名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			et_regist_password.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"密码不能为空");
		} else if (password.length() > 18 || password.length() < 6) {
			et_regist_password.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"密码长度为6-18位");
		} else if (TextUtils.isEmpty(passwordok)) {
			et_regist_passwordok.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"重复密码不能为空");
		} else if (!password.equals(passwordok)) {
			et_regist_passwordok.setShakeAnimation();
			et_regist_password.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"两次密码不一致");
		} else if (TextUtils.isEmpty(phone)) {
			et_regist_phone.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"手机号不能为空");
		} else if (!Util.isMobileNO(phone)) {
			et_regist_phone.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"手机号格式不正确");
		} else if (loginname.length() > 20) {
			et_regist_loginname.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"登录名不能超过20个字符");
		} else if (username.length() > 10) {
			et_regist_username.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"姓名不能超过10个字符");
		} else if (inviteCode.length() > 8) {
			et_regist_inviteCode.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(),
					"邀请码不能超过8位数字");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户注册");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户注册");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static lets RegistCodeActivity's null check skip finishing an instance that
		// is already destroyed.
		mContext = null;
	}
}
