/*
 * Collects user feedback (name, phone, QQ and message text), checks it, and sends it to the advice
 * endpoint. onCreate binds the views and routes every tap to onClick; tapping a field's row
 * focuses that field's input and forces the soft keyboard up. The save tap validates the input,
 * shows the loading overlay, disables itself, URL-encodes the fields into a UserAdvice and passes
 * it to SendData along with the handler field. The handler restores the overlay and the button and
 * closes the screen on success. onResume and onPause report page starts and ends to the analytics
 * agent.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.bean.UserAdvice;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.SendData;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AdviceActivity extends Activity implements OnClickListener{

	/**
	 * The four inputs are read and trimmed only when save is tapped; nothing is cached between
	 * taps.
	 */
	private ClearEditText et_advice_name;
	private ClearEditText et_advice_phone;
	private ClearEditText et_advice_qq;
	private ClearEditText et_advice_content;
	private LinearLayout ll_save_advice;
	private LinearLayout ll_advice_name;
	private LinearLayout ll_advice_phone;
	private LinearLayout ll_advice_qq;
	private TextView tv_load;
	private RelativeLayout rl_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advice);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		et_advice_name = (ClearEditText) findViewById(R.id.et_advice_name);
		tv_load = (TextView) findViewById(R.id.tv_load);
		et_advice_qq = (ClearEditText) findViewById(R.id.et_advice_qq);
		et_advice_phone = (ClearEditText) findViewById(R.id.et_advice_phone);
		et_advice_content = (ClearEditText) findViewById(R.id.et_advice_content);
		ll_save_advice = (LinearLayout) findViewById(R.id.ll_save_advice);
		ll_advice_name = (LinearLayout) findViewById(R.id.ll_advice_name);
		ll_advice_phone = (LinearLayout) findViewById(R.id.ll_advice_phone);
		ll_advice_qq = (LinearLayout) findViewById(R.id.ll_advice_qq);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		
		
		// Every listener is this activity, so onClick tells them apart by view id.
		bt_back.setOnClickListener(this);
		ll_advice_name.setOnClickListener(this);
		ll_advice_phone.setOnClickListener(this);
		ll_advice_qq.setOnClickListener(this);
		ll_save_advice.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.ll_advice_name:
			et_advice_name.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_advice_name, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.ll_advice_phone:
			et_advice_phone.requestFocus();
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(et_advice_phone, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.ll_advice_qq:
			et_advice_qq.requestFocus();
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.showSoftInput(et_advice_qq, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.ll_save_advice:
			// Without a network the save tap does nothing: no toast, no overlay, no request.
			if (Util.isNetwork(getApplicationContext())) {
				String name = et_advice_name.getText().toString().trim();
				String qq = et_advice_qq.getText().toString().trim();
				String phonenumber = et_advice_phone.getText().toString().trim();
				String content = et_advice_content.getText().toString().trim();
				// Checks run in a fixed order and the first failure shakes one field, shows one
				// toast and stops. Example: name "Li", content filled, phone empty, QQ "12345"
				// passes every check, because an empty phone skips the format check below.
				if (TextUtils.isEmpty(name)) {
					et_advice_name.setShakeAnimation();
					PromptManager.showToast(getApplicationContext(), "姓名不能为空");
					break;
				}
				if (TextUtils.isEmpty(content)) {
					et_advice_content.setShakeAnimation();
					PromptManager.showToast(getApplicationContext(), "意见不能为空");
					break;
				}
				// One contact is enough, but if both are empty the shake goes to the QQ field.
				if (TextUtils.isEmpty(phonenumber) && TextUtils.isEmpty(qq)) {
					et_advice_qq.setShakeAnimation();
					PromptManager.showToast(getApplicationContext(), "至少填写一项联系方式");
					break;
				}
				// The length limits apply to the trimmed text, so surrounding spaces do not count
				// toward the 10 or 12 characters.
				if (name.length() > 10) {
					et_advice_name.setShakeAnimation();
					PromptManager.showToast(getApplicationContext(), "姓名不能超过10个字符");
					break;
				}

				if (qq.length() > 12) {
					et_advice_qq.setShakeAnimation();
					PromptManager.showToast(getApplicationContext(), "QQ不能超过12个字符");
					break;
				}
				if (!TextUtils.isEmpty(phonenumber) && !Util.isMobileNO(phonenumber)) {
					et_advice_phone.setShakeAnimation();
					PromptManager.showToast(getApplicationContext(), "请输入正确的电话号码");
					break;
				}
				tv_load.setText("正在提交您的宝贵建议");
				rl_loading.setVisibility(View.VISIBLE);
				// This blocks a second tap from sending a duplicate request. It is turned back on
				// when the handler gets the reply or the failure.
				ll_save_advice.setClickable(false);
				// Each text field is URL-encoded before it goes into the bean. The id comes from
				// Util.getPhoneIEMI, not from the form.
				UserAdvice user = new UserAdvice();
				user.setId(Util.getPhoneIEMI(getApplicationContext()));
				user.setName(URLEncoder.encode(name).toString());
				user.setNumber(URLEncoder.encode(phonenumber).toString());
				user.setQq(URLEncoder.encode(qq).toString());
				user.setFeedBack(URLEncoder.encode(content).toString());
				// The reply reaches the handler below; 2031 is passed as the request's code, and
				// the handler treats any what other than 1001 as a reply.
				SendData.startSent(Connect.ADVICE, PostField.getUserAdvice(getApplicationContext(), user), handler, 2031);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * A what of 1001 means the server is busy. Any other message must carry a JSON string under
	 * "result" with an integer "errcode". Errcode 1 closes the screen; other codes, a busy server
	 * and a reply that does not parse restore the form for another try.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				ll_save_advice.setClickable(true);
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(AdviceActivity.this, "服务器忙，请稍后重试！");
			} else {
				// Only the "result" string of the reply's data bundle is read.
				String data = msg.getData().getString("result");
				try {
					if (data != null || "" != data) {
						// Malformed JSON or a missing errcode throws into the catch below, which
						// logs it and restores the form.
						JSONObject json = new JSONObject(data);
						Integer result = json.getInt("errcode");
						// Only errcode 1 counts as success; every other value shows the failure
						// toast and leaves the form filled in for a retry.
						switch (result) {
						case 1:
							ll_save_advice.setClickable(true);
							rl_loading.setVisibility(View.GONE);
							PromptManager.showToast(getApplicationContext(), "反馈成功！");
							
							// The overlay and button are reset before finish, so the view is
							// consistent even while the screen closes.
							finish();

							break;
						default:
							ll_save_advice.setClickable(true);
							rl_loading.setVisibility(View.GONE);
							PromptManager.showToast(getApplicationContext(), "反馈失败！");
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ll_save_advice.setClickable(true);
					rl_loading.setVisibility(View.GONE);
					PromptManager.showToast(getApplicationContext(), "反馈失败！");
				}
			}
		};
	};
	
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart must match the one passed to onPageEnd in onPause
		// for the analytics pairing.
		MobclickAgent.onPageStart("意见反馈");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
		MobclickAgent.onPause(this);
	}
}
