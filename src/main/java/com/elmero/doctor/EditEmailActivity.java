/*
 * Lets the user change the bound mobile number. The saved number is loaded from preferences to
 * prefill the field. Tapping the get-code row checks the typed number locally, then sends a GET
 * request asking the server whether the number may be used. An errcode of 1 leads to a
 * confirmation dialog, and confirming starts UpdatePSWCodeActivity with the new number as the
 * "mobile" extra. The mobile field carries the checked number from the click through the request
 * callback to the dialog.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.RequestMethod;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.http.NoHttpUtils;
import com.elmero.doctor.http.Result;
import com.elmero.doctor.http.listener.SimpleHttpListener;
import com.elmero.doctor.http.request.EntityRequest;
import com.elmero.doctor.util.KeyBoardUtils;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;

public class EditEmailActivity extends Activity implements View.OnClickListener {
	private ClearEditText et_mobile;
	private LinearLayout ll_get_code;
	/**
	 * 输入框里的手机号
	 * 
	 */
	private String mobile;
	/**
	 * 以前的手机号
	 * 
	 */
	private String oldMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_email);
		ll_get_code = (LinearLayout) findViewById(R.id.ll_get_code);
		ll_get_code.setOnClickListener(this);

		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		et_mobile = (ClearEditText) findViewById(R.id.et_mobile);

		// An empty string means no number is bound yet. The field then stays blank and the
		// same-number check below is skipped.
		oldMobile = PerferencesUtil.getinstance(this).getString("mobile", "");

		if (!TextUtils.isEmpty(oldMobile)) {
			et_mobile.setText(oldMobile);
			et_mobile.setSelection(oldMobile.length());
		}

		// Clears the shared Api.verificationCode each time this screen is created.
		Api.verificationCode = "";

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;

		case R.id.ll_get_code:
			KeyBoardUtils.closeKeybord(et_mobile, this);
			// Without a network nothing happens here. With a network, the checks run in order:
			// empty, then format via Util.isMobileNO, then equality with the saved number. Only a
			// new, well-formed number reaches the server.
			if (Util.isNetwork(this)) { // 有网络的情况
				mobile = et_mobile.getText().toString().trim();
				if (!TextUtils.isEmpty(mobile)) {
					if (Util.isMobileNO(mobile)) {
						
						if(!TextUtils.isEmpty(oldMobile) && oldMobile.equals(mobile)){
							PromptManager.showToast(getApplicationContext(),
									"您已经绑定此手机号");
						}else{
							validateMobile(mobile);
						}
					} else {
						et_mobile.setShakeAnimation();
						PromptManager.showToast(getApplicationContext(), "手机格式格式不正确");
					}
				} else {
					et_mobile.setShakeAnimation();
					PromptManager.showToast(getApplicationContext(), "手机号不能为空");
				}

			}

			break;

		default:
			break;
		}

	}
	
	private void validateMobile(String phoneNumber) {
		EntityRequest<JSONObject> request = new EntityRequest<>(Connect.VALIDATE_MOBILE,
				RequestMethod.GET, JSONObject.class);
		// Tags the request with this activity's name so that it can be cancelled by that tag.
		request.setCancelSign("EditEmailActivity");
		request.add("phoneNumber", phoneNumber);
		NoHttpUtils.getInstance().add(this, "正在验证手机号...", true, 0,
				request, new SimpleHttpListener<JSONObject>() {

					@Override
					public void onFailed(int what) {
						super.onFailed(what);
						PromptManager.showToast(EditEmailActivity.this, "验证失败，请重试");
					}

					@Override
					public void onSucceed(int what, Result<JSONObject> result) {
						JSONObject jsonObject = result.getResult();
						Integer errcode = jsonObject.getInteger("errcode");
						String errmsg = jsonObject.getString("errmsg");
						// errcode 1 means the server accepted the number. Any other code shows the
						// server's errmsg as a toast; for example, errcode 0 shows only its
						// message and opens no dialog.
						if (1 == errcode) {
							showMessage("确定修改手机号为" + mobile, "确定", "取消", EditEmailActivity.this);
						} else {
							PromptManager.showToast(EditEmailActivity.this, errmsg);
						}

					}
				});
	
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绑定手机号"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定手机号");
		MobclickAgent.onPause(this);
	}

	/**
	 * 弹出的dialog
	 * 
	 * @param message
	 * @param oKMsg
	 * @param cacelMsg
	 * @param context
	 */
	private void showMessage(String message, String oKMsg, String cacelMsg,
			Context context) {

		// The negative button's handler is empty, so it only closes the dialog. The positive
		// button launches UpdatePSWCodeActivity with the mobile field as it was when validation
		// was requested.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.message).setMessage(message).setCancelable(false)
				.setNegativeButton(cacelMsg, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		
		builder.setPositiveButton(oKMsg, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(EditEmailActivity.this,UpdatePSWCodeActivity.class);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
				
			}

		
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

}
