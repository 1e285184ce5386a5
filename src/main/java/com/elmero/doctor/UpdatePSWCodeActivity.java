/*
 * Verifies a phone number by SMS and then binds it to the signed-in user. On create it reads the
 * "mobile" extra and requests an SMS right away. sendValidateCode builds a six-digit code locally,
 * keeps it in the shared Api.verificationCode and sends it with an MD5 signature; a "success"
 * reply starts a 60-second countdown run by the handler. When the countdown ends or sending fails,
 * the resend link appears, and confirming its popup calls getCode again. On submit, a typed code
 * that matches Api.verificationCode leads updateMobile to post the number; errcode 1 saves it and
 * closes this screen and EditEmailActivity.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.RequestMethod;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.AppApplication;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.http.NoHttpUtils;
import com.elmero.doctor.http.Result;
import com.elmero.doctor.http.listener.SimpleHttpListener;
import com.elmero.doctor.http.request.EntityRequest;
import com.elmero.doctor.http.request.StringRequest;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;
import com.elmero.doctor.wx.MD5Util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdatePSWCodeActivity extends Activity implements View.OnClickListener {

	/**
	 * tv_bd_number shows the countdown and tv_bd_nocode is the resend link; every path makes
	 * exactly one of them visible.
	 */
	private TextView tv_bd_number, tv_bd_nocode, tv_mobile_tip;
	private String newCode = "";
	private ClearEditText et_mobile_code;
	/**
	 * Taken from the launching intent and used for the SMS request, the prompt text and the
	 * binding request.
	 */
	private String mobile;

	/**
	 * Created on the first showPopupWindow call and reused after that.
	 */
	private PopupWindow popWindow;

	// 验证码倒计时
	private int recLen = 60;

	/**
	 * Supplies the stored userId for binding and stores the mobile number once binding succeeds.
	 */
	private PerferencesUtil perferencesUtil;

	/**
	 * Handler for the countdown: each message 1 lowers recLen by one and schedules the next
	 * message a second later until recLen reaches zero.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen--;
				tv_bd_number.setText("重新发送验证码需要" + recLen + "秒");
				// After a success recLen is 60, so the first tick shows 59; the sixtieth tick
				// reaches 0 and stops rescheduling.
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else {
					tv_bd_number.setVisibility(View.GONE);
					tv_bd_nocode.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with "mobile"; getExtras() returns null when
		// there are none, so this line would throw.
		mobile = getIntent().getExtras().getString("mobile");
		setContentView(R.layout.activity_code_psw);
		perferencesUtil = PerferencesUtil.getinstance(this);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		Button bt_bd = (Button) findViewById(R.id.bt_bd);
		tv_mobile_tip = (TextView) findViewById(R.id.tv_mobile_tip);
		et_mobile_code = (ClearEditText) findViewById(R.id.et_mobile_code);
		tv_bd_number = (TextView) findViewById(R.id.tv_bd_number);
		tv_bd_nocode = (TextView) findViewById(R.id.tv_bd_nocode);
		tv_bd_nocode.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_bd.setOnClickListener(this);
		tv_mobile_tip.setText("短信验证码发送到" + mobile);
		// Sends the first code as soon as the screen opens.
		getCode();
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Without a network nothing is sent and the countdown does not start.
		if (Util.isNetwork(this)) {
			sendValidateCode(mobile);
		}
	}

	private void sendValidateCode(String phone) {
		// Cleared before the new code is built, so the previous code no longer matches in onClick.
		Api.verificationCode = "";
		SecureRandom random = new SecureRandom();
		// Six digits, each 0–9, are joined as text, so leading zeros stay, for example "042917".
		for (int i = 0; i < 6; i++) {
			String code = random.nextInt(10) + "";
			Api.verificationCode = Api.verificationCode + code;
		}
		// A 17-digit timestamp running from year to milliseconds; the same value goes into the
		// signature and the timestamp parameter.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		// The signature input is a fixed prefix followed by timestamp, phone and code, the same
		// values sent as plain parameters below.
		String paramString = "YOUR_SMS_SIGN_KEY" + date + phone + Api.verificationCode;
		String param = MD5Util.CodeMD5Encode(paramString, "UTF-8");
		StringRequest request = new StringRequest(Connect.BASE + "/api/user/sendSms", RequestMethod.GET);
		// Tags the request with the class's simple name so pending requests can be cancelled by
		// that tag.
		request.setCancelSign(UpdatePSWCodeActivity.class.getSimpleName());
		request.add("signNature", param);
		request.add("timestamp", date);
		request.add("mobile", phone);
		request.add("code", Api.verificationCode);
		request.add("appType", 2);
		request.add("smsType", 3);
		NoHttpUtils.getInstance().add(this, "正在发送验证吗...", true, 0, request, new SimpleHttpListener<String>() {

			// On a network failure the resend link is shown so the user can try again.
			@Override
			public void onFailed(int what) {
				super.onFailed(what);
				tv_bd_number.setVisibility(View.GONE);
				tv_bd_nocode.setVisibility(View.VISIBLE);
				PromptManager.showToast(UpdatePSWCodeActivity.this, "获取验证码失败，请重试");
			}

			@Override
			public void onSucceed(int what, Result<String> result) {
				String s = result.getResult();
				// A null body is handled the same way as a failure.
				if (s == null) {
					tv_bd_number.setVisibility(View.GONE);
					tv_bd_nocode.setVisibility(View.VISIBLE);
					PromptManager.showToast(UpdatePSWCodeActivity.this, "获取验证码失败，请重试");
				} else {
					try {
						// If the body is not a JSON object, the cast or the parse throws and the
						// catch below handles it as a failure.
						JSONObject jsonObj = (JSONObject) JSON.parse(result.getResult());
						String state = jsonObj.getString("state");
						String errmsg = jsonObj.getString("info");
						// Only state "success" starts the countdown; any other state shows the
						// server's "info" text.
						if ("success".equals(state)) {
							PromptManager.showToast(UpdatePSWCodeActivity.this, "验证码获取成功");
							// Reset so that a resend also starts a full 60-second countdown.
							recLen = 60;
							tv_bd_nocode.setVisibility(View.GONE);
							tv_bd_number.setVisibility(View.VISIBLE);
							Message mesg = handler.obtainMessage(1);
							handler.sendMessageDelayed(mesg, 1000);
						} else {
							tv_bd_number.setVisibility(View.GONE);
							tv_bd_nocode.setVisibility(View.VISIBLE);
							PromptManager.showToast(UpdatePSWCodeActivity.this, errmsg);
						}
					} catch (Exception e) {
						tv_bd_number.setVisibility(View.GONE);
						tv_bd_nocode.setVisibility(View.VISIBLE);
						PromptManager.showToast(UpdatePSWCodeActivity.this, "获取验证码失败，请重试");
					}
				}
			}

		});
	}

	/**
	 * 弹出确认重新获取验证码的窗口
	 */
	private void showPopupWindow(View parent) {
		// Inflated only once; later calls reuse the same window and its listeners.
		if (popWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.quit_select_pop, null);
			// 注意这里需要定义view的 layoutParam
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// 注意这里需要定义view的 BackgroundDrawable
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Wires the popup buttons: confirm dismisses and sends a fresh code, cancel only dismisses.
	 */
	public void initPop(View view) {
		TextView quit_ok = (TextView) view.findViewById(R.id.quit_ok);
		LinearLayout quit_cancel = (LinearLayout) view.findViewById(R.id.quit_cancel);
		quit_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Builds a new code, which replaces the previous one in Api.verificationCode.
				getCode();
			}
		});
		quit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * Posts the phone number and stored user id; the reply's errcode picks the outcome, and codes
	 * other than 0 and 1 show nothing.
	 */
	private void updateMobile(String phoneNumber) {
		EntityRequest request = new EntityRequest<JSONObject>(Connect.BIND_MOBILECODE, RequestMethod.POST, JSONObject.class);
		request.setCancelSign(UpdatePSWCodeActivity.class.getSimpleName());
		request.add("PhoneNumber", phoneNumber);
		// Sends an empty id if no userId was ever stored.
		request.add("Id", perferencesUtil.getString("userId", ""));

		NoHttpUtils.getInstance().add(this, "正在绑定...", true, 0, request, new SimpleHttpListener<JSONObject>() {

			@Override
			public void onFailed(int what) {
				super.onFailed(what);
				PromptManager.showToast(UpdatePSWCodeActivity.this, "绑定手机号失败，请重试");
			}

			@Override
			public void onSucceed(int what, Result<JSONObject> result) {
				JSONObject jsonObject = result.getResult();
				Integer errcode = jsonObject.getInteger("errcode");
				String errmsg = jsonObject.getString("errmsg");
				// errcode 0 shows the server message and keeps this screen open for another try.
				if (errcode == 0) {
					PromptManager.showToast(UpdatePSWCodeActivity.this, errmsg);
				} else if (1 == errcode) { // 成功
					// Saves the field mobile, which is the same number onClick passes in.
					perferencesUtil.saveString("mobile", mobile);
					PromptManager.showToast(UpdatePSWCodeActivity.this, errmsg);
					finish();
					// Also closes EditEmailActivity when AppApplication.findActivity returns it,
					// so back does not return to it.
					Activity activity = AppApplication.findActivity(EditEmailActivity.class);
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
		MobclickAgent.onPageStart("绑定手机号");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定手机号");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so the handler stops touching this activity's views
		// after it is destroyed.
		handler.removeMessages(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_bd:
			String code = et_mobile_code.getText().toString().trim();
			if (!TextUtils.isEmpty(code)) {
				// Compared on the device with the last code from sendValidateCode; only a match
				// sends a request.
				if (Api.verificationCode.equals(code)) {
					// With no network the tap does nothing and shows no message.
					if (Util.isNetwork(this))
						updateMobile(mobile);
				} else {
					PromptManager.showToast(UpdatePSWCodeActivity.this, "验证码不正确", R.drawable.false_prompt);
				}
			} else {
				PromptManager.showToast(UpdatePSWCodeActivity.this, "验证码不能为空", R.drawable.false_prompt);
			}
			break;
		case R.id.tv_bd_nocode:
			// The tapped link is the anchor view for the popup.
			showPopupWindow(tv_bd_nocode);
			break;

		default:
			break;
		}

	}
}
