/*
 * Second step of registration: it receives the form values from the previous screen as intent
 * extras and generates a six-digit code, which is kept in the shared static Api.verificationCode.
 * It then asks the sendSms endpoint to text that code to the phone, with a signed request. A
 * successful send starts a 60-second countdown driven by the handler, after which the resend link
 * reappears and reopens a confirm popup. Pressing bt_bd compares the typed code with the stored
 * one and then posts the registration. A success answer shows the credentials in a dialog that
 * closes both this screen and RegisteActivity, and userLogin shows how a login response would be
 * saved to UserDao and preferences.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.elmero.doctor.bean.User;
import com.elmero.doctor.dao.UserDao;
import com.elmero.doctor.http.NoHttpUtils;
import com.elmero.doctor.http.Result;
import com.elmero.doctor.http.listener.SimpleHttpListener;
import com.elmero.doctor.http.request.EntityRequest;
import com.elmero.doctor.http.request.StringRequest;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;
import com.elmero.doctor.wx.MD5Util;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistCodeActivity extends Activity implements OnClickListener {

	/**
	 * Seconds left before a resend is offered; set back to 60 on every successful send and lowered
	 * by one per handler tick.
	 */
	private int recLen = 60;

	private int indexJob;
	private String loginname;
	private String username;
	private String password;
	private String mobile;
	private String inviteCode;

	private PerferencesUtil perferencesUtil;
	private PopupWindow popWindow;

	private TextView tv_mobile_tip;
	private TextView tv_bd_nocode;
	private ClearEditText et_mobile_code;
	private TextView tv_bd_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These extras are filled by RegisteActivity.validateMobileAndLoginName; getExtras() is
		// read without a null check, so the screen expects to be started with that bundle, and the
		// "phone" extra becomes mobile.
		loginname=getIntent().getExtras().getString("loginname");
		password=getIntent().getExtras().getString("password");
		indexJob=getIntent().getExtras().getInt("indexJob");
		username=getIntent().getExtras().getString("username");
		inviteCode=getIntent().getExtras().getString("inviteCode");
		mobile=getIntent().getExtras().getString("phone");
		setContentView(R.layout.activity_code_regist);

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
		// The code is requested as soon as the screen opens; with no network nothing is sent and
		// neither countdown nor toast appears.
		getCode();
	}

	/**
	 * Sends only when Util.isNetwork reports a connection; otherwise returns silently, and the old
	 * code in Api.verificationCode is left unchanged.
	 */
	private void getCode() {
		if (Util.isNetwork(this)) {
			sendValidateCode(mobile);
		}
	}

	private void sendValidateCode(String phone) {
		// 以下验证码是随机生成6位数字型验证码
		Api.verificationCode = "";// 重置验证码中间变量
		SecureRandom random = new SecureRandom();
		// Six draws of nextInt(10), each 0 to 9, are joined as text, so leading zeros survive, for
		// example 0,4,8,2,1,3 gives "048213".
		for (int i = 0; i < 6; i++) {
			String code = random.nextInt(10) + "";
			Api.verificationCode += code;
		}
		// The pattern yields a 17-character timestamp down to milliseconds; the same string is
		// both signed and sent as "timestamp".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = formatter.format(curDate);
		// The signature is the MD5 of a fixed prefix, the timestamp, the phone and the code joined
		// in that order, so the signed inputs travel alongside it as separate parameters.
		String param = MD5Util.CodeMD5Encode("SMS_SIGN_PREFIX_PLACEHOLDER" + date + phone
				+ Api.verificationCode, "UTF-8");
		StringRequest request = new StringRequest(Connect.BASE + "/api/user/sendSms", RequestMethod.GET);
		request.setCancelSign("UpdatePSWCodeActivity");
		request.add("signNature", param);
		request.add("timestamp", date);
		request.add("mobile", phone);
		request.add("code", Api.verificationCode);
		request.add("appType", 2);
		request.add("smsType", 1);
		NoHttpUtils.getInstance().add(this, "正在发送验证吗...", true, 0, request,
				new SimpleHttpListener<String>(){

					@Override
					public void onFailed(int what) {
						// Any transport failure swaps the countdown text for the resend link so
						// the user can try again at once.
						super.onFailed(what);
						tv_bd_number.setVisibility(View.GONE);
						tv_bd_nocode.setVisibility(View.VISIBLE);
						PromptManager.showToast(RegistCodeActivity.this,
								"获取验证码失败，请重试");
					}

					@Override
					public void onSucceed(int what, Result<String> result) {
						String resultText = result.getResult();
						// A null body is treated the same as a failed request.
						if (resultText == null ) {
							tv_bd_number.setVisibility(View.GONE);
							tv_bd_nocode.setVisibility(View.VISIBLE);
								PromptManager.showToast(RegistCodeActivity.this,
										"获取验证码失败，请重试");
						} else {
							try {
								JSONObject jsonObj=(JSONObject) JSON.parse(result.getResult());
								String state = jsonObj.getString("state");
								String errmsg = jsonObj.getString("info");
								// Only state "success" starts the countdown; any other state shows
								// the server's "info" text as the toast.
								if ("success".equals(state)) {
									PromptManager.showToast(RegistCodeActivity.this,
											"验证码获取成功");
									// Resetting here gives every resend a full countdown; the
									// first tick fires after 1000 ms and shows 59.
									recLen = 60;
									tv_bd_nocode.setVisibility(View.GONE);
									tv_bd_number.setVisibility(View.VISIBLE);
									Message message = handler.obtainMessage(1);
									handler.sendMessageDelayed(message, 1000);
								} else {
									tv_bd_number.setVisibility(View.GONE);
									tv_bd_nocode.setVisibility(View.VISIBLE);
									PromptManager.showToast(RegistCodeActivity.this,
											errmsg);
								}
							} catch (Exception e) {
								tv_bd_number.setVisibility(View.GONE);
								tv_bd_nocode.setVisibility(View.VISIBLE);
								PromptManager.showToast(RegistCodeActivity.this,
										"获取验证码失败，请重试");
							}
						}
					}

				});
	}

	/**
	 * Each what=1 message lowers recLen, updates the text and reposts itself one second later
	 * until recLen reaches 0; from 60 that is 60 ticks showing 59 down to 0, then the resend link
	 * replaces the text. onDestroy removes any pending tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen--;
				tv_bd_number.setText("重新发送验证码需要" + recLen + "秒");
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

	/**
	 * The popup and its button listeners are created once on first use; later calls only reapply
	 * the display settings and show it centred over parent.
	 */
	private void showPopupWindow(View parent) {
		if (popWindow == null) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.quit_select_pop, null);
			popWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		// 设置动画
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		// 设置点击外部可关闭
		popWindow.setOutsideTouchable(true);
		// 设置背景，使点击外部时可以关闭
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 软键盘弹出时调整布局
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 居中显示
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void initPop(View view) {
		TextView quit_ok = (TextView) view.findViewById(R.id.quit_ok);
		LinearLayout quit_cancel = (LinearLayout) view
				.findViewById(R.id.quit_cancel);
		quit_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming dismisses the popup and sends again, which overwrites
				// Api.verificationCode, so a code from an earlier SMS no longer matches.
				popWindow.dismiss();
				getCode();
			}
		});
		quit_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

	}

	/**
	 * Posts the collected form fields; InviteCode is added only when non-empty, and
	 * RegisteActivity passes "" when the field was blank.
	 */
	private void regist(){
		EntityRequest request = new EntityRequest<JSONObject>(Connect.REGIST,RequestMethod.POST,JSONObject.class);
		request.setCancelSign("RegistCodeActivity");
		request.add("LoginId",loginname);
		request.add("Name",username);
		request.add("UserType",indexJob);
		request.add("Password",password);
		if (!TextUtils.isEmpty(inviteCode)) {
			request.add("InviteCode",inviteCode);
		}
		request.add("PhoneNumber",mobile);

		NoHttpUtils.getInstance().add(this, "正在注册...", true, 0, request,
				new SimpleHttpListener<JSONObject>(){

					@Override
					public void onFailed(int what) {
						super.onFailed(what);
						PromptManager.showToast(RegistCodeActivity.this,
								"注册失败，请重试");
					}

					@Override
					public void onSucceed(int what, Result<JSONObject> result) {
						JSONObject jsonObject = result.getResult();
						Integer errcode = jsonObject.getInteger("errcode");
						String errmsg = jsonObject.getString("errmsg");
						// errcode 0 shows the server's errmsg and stays on this screen; 1 clears
						// stored user info and shows the success dialog; any other value shows
						// nothing.
						if (errcode == 0) {
							PromptManager.showToast(RegistCodeActivity.this,
									errmsg);
						}else if (1 == errcode) {
							QuestionUtils.removeUserInfo(getApplicationContext());
							showMessage("用户名：" + loginname
									+ "\n密  码：" + password, "马上登录",
									RegistCodeActivity.this);
						}
					}
				});

	}

	/**
	 * The dialog ignores the back key; its button finishes this activity and, through the static
	 * RegisteActivity.mContext, the form screen, which is skipped once that screen has cleared it
	 * in onDestroy.
	 */
	public void showMessage(String message, String oKMsg, Activity mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("注册成功").setMessage(message).setCancelable(false)
				.setNegativeButton(oKMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						RegistCodeActivity.this.finish();
						if (RegisteActivity.mContext != null) {
							RegisteActivity.mContext.finish();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Posts the login name and password and hands the parsed response object to userLogin.
	 */
	private void login() {
		EntityRequest request = new EntityRequest<JSONObject>(Connect.LOGIN,RequestMethod.POST,JSONObject.class);
		request.setCancelSign("RegistCodeActivity");
		request.add("LoginId",loginname);
		request.add("Password",password);
		NoHttpUtils.getInstance().add(this, "正在登录...", true, 0, request,
				new SimpleHttpListener<JSONObject>(){


					@Override
					public void onFailed(int what) {
						super.onFailed(what);
						PromptManager.showToast(RegistCodeActivity.this,
								"注册失败，请重试");
					}

					@Override
					public void onSucceed(int what, Result<JSONObject> result) {
						JSONObject jsonObject = result.getResult();
						userLogin(jsonObject);
					}
				});
	}

	/**
	 * Copies the response fields into a User and inserts it, or updates it when UserDao already
	 * has that Id. It mirrors the fields into preferences, sets isLogin, and stores the
	 * URL-encoded password typed on the form rather than the response's. Then it closes this
	 * screen and RegisteActivity. Any exception, such as a missing Experience unboxing null into
	 * the int, is only printed, leaving the screen open.
	 */
	private void userLogin(JSONObject object) {
		try {
			String loginId = object.getString("LoginId");
			String Name = object.getString("Name");
			String Id = object.getString("Id");
			String userPassword = object.getString("Password");
			int Experience = object.getInteger("Experience");
			String Email = object.getString("Email");
			String PhoneNumber = object.getString("PhoneNumber");
			User user = new User();
			user.setId(Id);
			user.setLoginId(loginId);
			user.setPassword(userPassword);
			user.setExperience(Experience);
			user.setName(Name);
			user.setPhoneNumber(PhoneNumber);
			User u = BeanFactory.getInstance(UserDao.class, RegistCodeActivity.this).getById(
					Id);
			if (u != null) {
				BeanFactory.getInstance(UserDao.class, RegistCodeActivity.this).update(user);
			} else {
				BeanFactory.getInstance(UserDao.class, RegistCodeActivity.this).insert(user);
			}
			final PerferencesUtil perferencesUtil = PerferencesUtil
					.getinstance(RegistCodeActivity.this);
			perferencesUtil.saveString("loginname", loginId);
			perferencesUtil.saveInt("Experience", Experience);
			perferencesUtil.saveString("Email", Email);
			perferencesUtil.saveString("username", Name);
			perferencesUtil.saveString("userId", Id);
			perferencesUtil.saveString("mobile", PhoneNumber);

			PerferencesUtil.getinstance(getApplicationContext())
					.saveBoolean("isLogin", true);
			PerferencesUtil.getinstance(RegistCodeActivity.this)
					.saveString("Password", URLEncoder.encode(password).toString());
			RegistCodeActivity.this.finish();
			Activity activity = AppApplication
					.findActivity(RegisteActivity.class);
			if (activity != null) {
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// Drops a pending countdown tick so the handler does not keep reposting and touching views
		// after the activity is gone.
		handler.removeMessages(1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			this.finish();
			break;

		case R.id.bt_bd:
			String code = et_mobile_code.getText().toString().trim();
			if (!TextUtils.isEmpty(code)) {
				// The typed, trimmed code must equal the one generated in sendValidateCode;
				// registration is sent only on a match and with network available.
				if (Api.verificationCode.equals(code)) {
					if (Util.isNetwork(this)) {
						regist();
					}
				} else {
					PromptManager.showToast(this,
							"验证码不正确", R.drawable.false_prompt);
				}
			} else {
				PromptManager.showToast(this,
						"验证码不能为空", R.drawable.false_prompt);
			}
			break;
		case R.id.tv_bd_nocode:
			// The resend link is visible only when no countdown runs, and the popup anchors to it.
			showPopupWindow(tv_bd_nocode);
			break;

		default:
			break;
		}
	}
}
