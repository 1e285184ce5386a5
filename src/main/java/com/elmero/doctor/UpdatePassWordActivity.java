/*
 * Takes a new password twice for the phone number in the launching intent's "mobile" extra and
 * submits it. A tap on save closes the keyboard, checks the network, and validates with isPswOK.
 * Then updatePSW posts the number and the new password. Reply errcode 1 finishes this screen and
 * FindPswActivity, and errcode 0 shows the server message.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.RequestMethod;
import com.elmero.doctor.api.AppApplication;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.http.NoHttpUtils;
import com.elmero.doctor.http.Result;
import com.elmero.doctor.http.listener.SimpleHttpListener;
import com.elmero.doctor.http.request.EntityRequest;
import com.elmero.doctor.util.KeyBoardUtils;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;

/**
 * 忘记密码后修改新密码界面
 */
public class UpdatePassWordActivity extends Activity implements View.OnClickListener {

	/**
	 * The second field only has to equal the first; the length rule is checked on the first.
	 */
	private ClearEditText et_update_newpassword,
			et_update_newpassword_ok;
	private String newpassword;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the launching intent has no extras; "mobile" is the number whose password is
		// changed.
		mobile = getIntent().getExtras().getString("mobile");
		setContentView(R.layout.activity_update_password);
		et_update_newpassword = (ClearEditText) findViewById(R.id.et_update_newpassword);
		et_update_newpassword_ok = (ClearEditText) findViewById(R.id.et_update_newpassword_ok);
		//设置界面返回和保存密码事件监听
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		LinearLayout ll_save_password = (LinearLayout) findViewById(R.id.ll_save_password);
		ll_save_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_save_password:
			//获取密码框文本信息，判断新密码是否合法
			KeyBoardUtils.closeKeybord(et_update_newpassword_ok, this);
			// Input is trimmed, so leading or trailing spaces do not count toward the length.
			newpassword = et_update_newpassword.getText().toString().trim();
			String newpassword_ok = et_update_newpassword_ok.getText().toString().trim();
			// Without a network nothing is validated or sent, and no message is shown.
			if (Util.isNetwork(this)) {
				if (isPswOK(newpassword, newpassword_ok)) {
					updatePSW(mobile, newpassword);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断密码是否合法
	 */
	public boolean isPswOK(String newPassword, String pswok) {
		if (TextUtils.isEmpty(newPassword)) {
			et_update_newpassword.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "新密码不能为空");
		} else if (TextUtils.isEmpty(pswok)) {
			et_update_newpassword_ok.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "重复密码不能为空");
		} else if (newPassword.length() > 18 || newPassword.length() < 6) {
			et_update_newpassword.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "密码长度为6-18位");
		} else {
			if (newPassword.equals(pswok)) {
				return true;
			} else {
				et_update_newpassword_ok.setShakeAnimation();
				PromptManager.showToast(getApplicationContext(), "两次密码不一致");
			}
		}
		return false;
	}

	private void updatePSW(String phoneNumber, String newPassword) {
		EntityRequest request = new EntityRequest<JSONObject>(Connect.UPDATE_MOBILEPWD, RequestMethod.POST, JSONObject.class);
		// Tagged with FindPswActivity's simple name, so cancelling by that tag also cancels this
		// request.
		request.setCancelSign(FindPswActivity.class.getSimpleName());
		request.add("PhoneNumber", phoneNumber);
		request.add("NewPassword", newPassword);

		NoHttpUtils.getInstance().add(this, "正在修改密码...", true, 0, request, new SimpleHttpListener<JSONObject>() {

			@Override
			public void onFailed(int what) {
				super.onFailed(what);
				PromptManager.showToast(UpdatePassWordActivity.this, "修改密码失败，请重试");
			}

			@Override
			public void onSucceed(int what, Result<JSONObject> result) {
				JSONObject jsonObject = result.getResult();
				Integer errcode = jsonObject.getInteger("errcode");
				String errmsg = jsonObject.getString("errmsg");
				// errcode 0 shows the server message and keeps the screen open; codes other than 0
				// and 1 show nothing.
				if (errcode == 0) {
					PromptManager.showToast(UpdatePassWordActivity.this, errmsg);
				} else if (1 == errcode) { // 成功
					PromptManager.showToast(UpdatePassWordActivity.this, errmsg);
					finish();
					// Also closes FindPswActivity when AppApplication.findActivity returns it, so
					// back skips the earlier reset screen.
					Activity activity = AppApplication.findActivity(FindPswActivity.class);
					if (activity != null) {
						activity.finish();
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page name for analytics, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("修改密码");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改密码");
		MobclickAgent.onPause(this);
	}
}
