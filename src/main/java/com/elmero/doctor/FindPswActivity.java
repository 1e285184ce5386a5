/*
 * Password recovery screen: the user enters a phone number, requests an SMS code, types the code
 * back, and once it matches goes on to UpdatePassWordActivity with that number. Sending is driven
 * by a 59-second countdown animator. Its start fires the request and its end re-enables the send
 * button. The generated code lives in the shared Api.verificationCode: sendValidateCode writes it,
 * isSMSCode reads it, and onCreate and onDestroy clear it. Both requests carry the same cancel
 * sign, so onDestroy can drop whichever one is still pending.
 */
package com.elmero.doctor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.RequestMethod;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.http.NoHttpUtils;
import com.elmero.doctor.http.Result;
import com.elmero.doctor.http.listener.SimpleHttpListener;
import com.elmero.doctor.http.request.EntityRequest;
import com.elmero.doctor.http.request.StringRequest;
import com.elmero.doctor.util.KeyBoardUtils;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;
import com.elmero.doctor.wx.MD5Util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FindPswActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_sub_psw;
	private TextView tv_send_validatecode;
	private ValueAnimator va;
	/**
	 * The last countdown number shown, so the label is rewritten only when the integer changes.
	 */
	private int value;
	private ClearEditText et_find_mobile;
	/**
	 * The number captured when a code was last requested; isSMSCode refuses submission if the
	 * field no longer holds exactly this number.
	 */
	private String inputMobile ="";
	private String message;
	private ClearEditText et_find_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		ll_sub_psw = (LinearLayout) findViewById(R.id.ll_sub_psw);
		ll_sub_psw.setOnClickListener(this);
		tv_send_validatecode = (TextView) findViewById(R.id.tv_send_validatecode);
		et_find_mobile = (ClearEditText) findViewById(R.id.et_find_mobile);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		tv_send_validatecode.setOnClickListener(this);
		et_find_code = (ClearEditText) findViewById(R.id.et_find_code);
		// Clears any code left in the shared field so that one generated on an earlier visit
		// cannot be accepted here.
		Api.verificationCode="";
		setListener();
	}

	private void setListener() {
		// Counts 59 down to 0 linearly over 59000 ms, so the value drops by one about every
		// second; the animator is built once and restarted for each resend.
		va = ValueAnimator.ofInt(59, 0);
		va.setInterpolator(new LinearInterpolator());
		va.setDuration(59000);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				// Update callbacks arrive every frame, but the int changes only about once a
				// second, so this guard skips the redundant setText calls.
				if (FindPswActivity.this.value != value) {
					tv_send_validatecode.setText("重新发送（" + value + "）");
					FindPswActivity.this.value = value;
				}
			}
		});
		va.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Sending happens here, so va.start() both locks the button for the countdown and
				// fires the request; the number is read from the field again at this moment.
				tv_send_validatecode.setEnabled(false);
				String phone = et_find_mobile.getText().toString().trim();
				sendValidateCode(phone);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				tv_send_validatecode.setText("重新发送");
				tv_send_validatecode.setEnabled(true);
			}
		});
	}

	private void sendValidateCode(String phone) {
		Api.verificationCode = "";
		SecureRandom random = new SecureRandom();
		// Each pass appends one digit 0-9 as text, so leading zeros survive; draws of 0,4,7,1,9,2
		// give "047192".
		for (int i = 0; i < 6; i++) {
			String code = random.nextInt(10) + "";
			Api.verificationCode = Api.verificationCode + code;
		}
		// A 17-digit timestamp down to milliseconds; the same string goes into the signature and
		// the timestamp parameter, so the signature covers exactly what is sent.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		// The MD5 input is the fixed prefix followed by the timestamp, the phone and the code,
		// joined without separators.
		String param = MD5Util.CodeMD5Encode("SMS_SIGN_KEY_PLACEHOLDER"+ date + phone + Api.verificationCode, "UTF-8");

		StringRequest request = new StringRequest(Connect.BASE + "/api/user/sendSms",RequestMethod.GET);
		request.setCancelSign("FindPswActivity");
		request.add("signNature", param);
		request.add("timestamp", date);
		request.add("mobile", phone);
		request.add("code", Api.verificationCode);
		request.add("appType", 2);
		request.add("smsType", 2);
		NoHttpUtils.getInstance().add(this, "正在发送验证吗...", true, 0, request,new SimpleHttpListener<String>(){

			@Override
			public void onFailed(int what) {
				super.onFailed(what);
				PromptManager.showToast(FindPswActivity.this, "获取验证码失败，请重试");
			}
			
			@Override
            public void onSucceed(int what, Result<String> result) {
				String content = result.getResult();
				if(content==null){
					PromptManager.showToast(FindPswActivity.this, "获取验证码失败，请重试");
				}else{
					try {
						JSONObject jsonObj = (JSONObject) JSON.parse(result.getResult());
						String state = jsonObj.getString("state");
						String errmsg = jsonObj.getString("info");
						// Only the state "success" counts; any other state shows the server's info
						// text, and an unparsable body falls into the catch.
						if("success".equals(state)){
							PromptManager.showToast(FindPswActivity.this, "验证码获取成功");
						}else{
							PromptManager.showToast(FindPswActivity.this, errmsg);
						}
						
					} catch (Exception e) {
						PromptManager.showToast(FindPswActivity.this, "获取验证码失败，请重试");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_sub_psw:
			KeyBoardUtils.closeKeybord(et_find_code, this);
			if (Util.isNetwork(FindPswActivity.this)) {
				String mobile = et_find_mobile.getText().toString().trim();
				String code = et_find_code.getText().toString().trim();
				if (isSMSCode(mobile, code)) {
					validateMobile(mobile);
				}
			}
			
			break;
		case R.id.tv_send_validatecode:
			KeyBoardUtils.closeKeybord(et_find_code, this);
			// The number is recorded before it is validated, so a later submission is compared
			// against this value.
			if (Util.isNetwork(FindPswActivity.this)) {
				inputMobile = et_find_mobile.getText().toString().trim();
				if (isSendSMS(inputMobile)) {
					va.start();
				}
			}
			break;
		}
	}

	/**
	 * errcode 0 opens UpdatePassWordActivity with the number as the "mobile" extra, 1 shows the
	 * server's errmsg, and any other value shows a generic failure.
	 */
	private void validateMobile(String phoneNumber) {
		EntityRequest request;
		request = new EntityRequest<JSONObject>(Connect.VALIDATE_MOBILE,RequestMethod.GET,JSONObject.class);
		request.setCancelSign("FindPswActivity");
		request.add("phoneNumber", phoneNumber);
		NoHttpUtils.getInstance().add(this, "正在验证手机号...", true, 0, request,new SimpleHttpListener<JSONObject>(){

			@Override
			public void onFailed(int what) {
				super.onFailed(what);
				PromptManager.showToast(FindPswActivity.this, "获取验证码失败，请重试");
			}
			
			@Override
            public void onSucceed(int what, Result<JSONObject> result) {
				JSONObject jsonObject = result.getResult(); 
				Integer errcode = jsonObject.getInteger("errcode");
				String errmsg = jsonObject.getString("errmsg");
				if(1==errcode){
					PromptManager.showToast(FindPswActivity.this, errmsg);
				}else if(errcode==0){
					Intent intent = new Intent(FindPswActivity.this,UpdatePassWordActivity.class);
					intent.putExtra("mobile", phoneNumber);
					startActivity(intent);
				}else{
					PromptManager.showToast(FindPswActivity.this, "验证失败");
				}
			}
		});
	}

	/**
	 * Checks run in order and stop at the first problem: empty code, empty number, number edited
	 * since sending, then code mismatch. A correct code is still refused if the field was changed
	 * to a different number after sending.
	 */
	public boolean isSMSCode(String mobile, String code) {
		if (TextUtils.isEmpty(code)) {
			et_find_mobile.setShakeAnimation();
			PromptManager.showToast(this, "验证码不能为空");
		} else{
			if(TextUtils.isEmpty(mobile)){
				et_find_mobile.setShakeAnimation();
				PromptManager.showToast(this, "手机号不能为空");
			}else if(!inputMobile.equals(mobile)){
				et_find_mobile.setShakeAnimation();
				PromptManager.showToast(this, "手机号已改变，请重新发送验证吗");
			}else{
				// The typed code is compared locally with the one generated in sendValidateCode;
				// no request is made at this step.
				if(Api.verificationCode.equals(code)){
					return true;
				}else{
					et_find_code.setShakeAnimation();
					PromptManager.showToast(this, "验证码不正确");
				}
			}
		}
		return false;
	}
	
	public boolean isSendSMS(String mobile){
		if (TextUtils.isEmpty(mobile)) {
			et_find_mobile.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "手机号不能为空");
		} else if (Util.isMobileNO(mobile)) {
			return true;
		} else {
			et_find_mobile.setShakeAnimation();
			PromptManager.showToast(getApplicationContext(), "手机格式不正确");
		}
		return false;
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("忘记密码"); // 统计页面
		MobclickAgent.onResume(FindPswActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码");
		MobclickAgent.onPause(FindPswActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed before cancel because cancel reports the end to listeners, which
		// would otherwise rewrite and re-enable the button of a destroyed screen.
		if (va != null) {
			va.removeAllUpdateListeners();
			va.removeAllListeners();
			va.cancel();
			va = null;
		}
		// 清空验证码
		Api.verificationCode = "";
		// Drops any request still pending under the sign that both request methods set.
		NoHttpUtils.getInstance().cancelBySign("FindPswActivity");
	}
}
