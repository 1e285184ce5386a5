/*
 * Sells the upgrade for this app and records it, starting from three clickable rows: buy, enter an
 * activation code, or read a description. A purchase first asks the server through isUserPay and
 * answers in onSucceed or onFailed. Order creation for Alipay or WeChat returns through zfbHandler
 * or myHanller, and activation codes reach uploadActivationCode through mHandler. handler is given
 * to PromptManager dialogs, ZFBUtils and SycDataTask, and dispatches on msg.what. The rl_loading
 * visibility, flag, userId and the "iskey" preference are shared by all of these paths.
 */
package com.elmero.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.asynctask.SycDataTask;
import com.elmero.doctor.fragment.PracticeFragment;
import com.elmero.doctor.nohttp.BActivity;
import com.elmero.doctor.nohttp.CallServer;
import com.elmero.doctor.nohttp.HttpListener;
import com.elmero.doctor.util.MyHttpUtils;
import com.elmero.doctor.util.NetWorkUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.zfb.PayResult;
import com.elmero.doctor.zfb.ZFBUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BActivity implements
		View.OnClickListener,HttpListener<JSONObject> {

	private RelativeLayout rl_loading;// 加载布局
	
	private TextView tv_load;// 提示加载进度

	/**
	 * True lets Back close the screen. onActivityResult clears it when the sync task starts, and
	 * handler message 2042 sets it again.
	 */
	private Boolean flag = true;

	/**
	 * Read at creation and read again after a login result, so isUserPay sends the newest stored
	 * id. It is an empty string when none is stored.
	 */
	private String userId;
	/**
	 * Created in onCreate before any click, because myHanller registers and sends the payment
	 * request through it.
	 */
	private IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_buy);
		msgApi=WXAPIFactory.createWXAPI(this, "");
		
		Button bt_back = (Button) findViewById(R.id.bt_back);// 返回上一个界面按钮
		
		RelativeLayout rl_buy_des=(RelativeLayout)findViewById(R.id.rl_buy_des);//完整版功能的介绍
		RelativeLayout rl_buy_activation=(RelativeLayout)findViewById(R.id.rl_buy_activation);//激活码
		
		rl_loading= (RelativeLayout) findViewById(R.id.rl_loading);//加载布局
		tv_load= (TextView) findViewById(R.id.tv_load);//加载进度文字显示
		
		RelativeLayout rl_buy_2015 = (RelativeLayout) findViewById(R.id.rl_buy_2015);
		rl_buy_2015.setOnClickListener(this);
		
		rl_buy_des.setOnClickListener(this);
		rl_buy_activation.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		userId = PerferencesUtil.getinstance(getApplicationContext()).getString(
				"userId", "");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_buy_2015:

			// isNetwork shows its own toast when offline, so this row then does nothing more.
			if (isNetwork(getApplicationContext())) {

				PerferencesUtil perferencesUtil = PerferencesUtil
						.getinstance(getApplicationContext());
				Boolean isLogin = perferencesUtil
						.getBoolean("isLogin", false);
				// Falls back to 10086 when nothing is stored. A successful payment, activation or
				// server confirmation saves 17453 under this key, and the value is then tested
				// through Util.isgo against 188753766.
				int isPay = perferencesUtil.getInt("iskey",
						10086);

				if (isLogin) {

					// Only a value that fails this test goes on to the server check. The reply
					// reaches this activity's onSucceed or onFailed because isUserPay registers
					// this activity as the listener.
					if (Util.isgo(isPay) != 188753766) {
						String deviceToken=Util.getPhoneIEMI(getApplicationContext());
						if (!TextUtils.isEmpty(deviceToken)) {
							// The device identifier is read a second time here rather than reusing
							// deviceToken, and both reads come from the same call.
							isUserPay(true,userId,Util.getPhoneIEMI(getApplicationContext()));	
						}else {
							PromptManager.RegistDialog(PayActivity.this, "设备唯一号获取不到，请尝试更换设备购买", "提示", 
									"知道了", 3, mHandler);
						}


					} else if (Util.isgo(isPay) == 188753766) {

						PromptManager.showToast(getApplicationContext(),
								"您已经购买过了");
					}

				} else {
					// handler is passed along with 3, and handler's case 2036 opens the login
					// screen.
					PromptManager.PromptDialog(PayActivity.this,
							"登录购买完整版功能？", "立即登录", "稍后登录", handler, 3);
				}
			}

			break;
		case R.id.rl_buy_activation:
		
			//激活码注册活动
			if (isNetwork(getApplicationContext())) {
				Boolean isLogin =PerferencesUtil.getinstance(getApplicationContext()).getBoolean("isLogin", false);
				if (isLogin) {
					
					String IEMI=Util.getPhoneIEMI(getApplicationContext());
					if (!TextUtils.isEmpty(IEMI)) {
						
						// The same stored-value test as in the purchase row decides whether the
						// activation dialog is offered at all.
						int isPay = PerferencesUtil.getinstance(getApplicationContext()).getInt("iskey", 10086);

				   if(Util.isgo(isPay) != 188753766){
					   String loginname=PerferencesUtil.getinstance(getApplicationContext()).getString("loginname", "");
					   // mHandler receives the dialog's message and expects the entered code under
					   // "code" in its data. The loading views are passed so the dialog can show
					   // progress.
					   PromptManager.activationDialog(this, "用户名："+loginname, mHandler,rl_loading,tv_load);
				   }else {
					   PromptManager.showToast(PayActivity.this, "您已经购买过了"); 
				}	
					}else {
						PromptManager.RegistDialog(PayActivity.this, "设备唯一号获取不到，请尝试更换设备购买", "提示", 
								"知道了", 3, mHandler);
					}
					
							
					
				} else {
					
					PromptManager.PromptDialog(PayActivity.this,
							"登录激活专业版功能？", "立即登录", "稍后登录", handler, 3);
				}
			}
			
			break;
		case R.id.rl_buy_des:
			Intent desIntent=new Intent(getApplicationContext(), BuyDesActivity.class);
			startActivity(desIntent);
			break;

		default:
			break;
		}

	}

	/** 判断网络 */
	private boolean isNetwork(Context mContext) {
		boolean flag = true;
		if (!NetWorkUtil.networkCanUse(mContext)) {
			Toast.makeText(mContext, "网络异常!", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch uses resultCode, not requestCode, so any launched activity that returns
		// result 1 starts the sync. LoginActivity is started with request code 1 in handler case
		// 2036.
		switch (resultCode) {
		case 1:

			// Back is blocked from here until SycDataTask leads handler to message 2042.
			flag = false;
			userId = PerferencesUtil.getinstance(getApplicationContext()).getString("userId", "");
			new SycDataTask(this, handler, rl_loading, tv_load,
					Util.isNetwork(this)).execute();
			break;

		default:

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A Back press during a sync returns false after the toast, so the screen stays open.
		// Every other key goes to the superclass.
		boolean falg = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag) {
				falg = super.onKeyDown(keyCode, event);
			} else {
				Toast.makeText(PayActivity.this, "正在同步历史记录，请勿退出",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			falg = super.onKeyDown(keyCode, event);
		}
		return falg;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts the login screen with bundle flag 1 and request code 1, and onActivityResult
			// handles what it returns.
			case 2036:

				Intent intent2 = new Intent(PayActivity.this,
						LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 1);
				intent2.putExtras(bundle);
				startActivityForResult(intent2, 1);
				break;

			case 2035:
				// The payment choice dialog receives handler, which handles Alipay in case 2045
				// and WeChat in case 2046.
				PromptManager.SelectPayDialog(PayActivity.this,handler);
				break;
			case 8:
				// msg.obj must be a String for this cast to work. Only the status part of the
				// parsed result is acted on.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签；
				@SuppressWarnings("unused")
				String result = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// Stores the same "iskey" value that activation and server confirmation store.
					PerferencesUtil.getinstance(getApplicationContext()).saveInt(
							"iskey", 17453);
					Toast.makeText(getApplicationContext(), "恭喜您购买专业版成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
				
			case 2045:// 进行支付宝提交数据
				
				if (Util.isInstallzfb(getApplicationContext())) {
					rl_loading.setVisibility(View.VISIBLE);
					// The order reply goes to zfbHandler, which reads the message 2056 data or
					// shows the toast for message 1001.
					MyHttpUtils.startSent(Connect.BASE + "/api/AliPay/CreateOrder",
							PostField.activationCode1(getApplicationContext()),
							zfbHandler, getApplicationContext(), 2031);
				} else {
					PromptManager.showToast(getApplicationContext(),
							"抱歉，尚未安装支付宝。");
				}

				break;
			
			case 2046:// 进行微信支付
				if (Util.isInstallWeiXin(getApplicationContext())) {
					rl_loading.setVisibility(View.VISIBLE);
					// Works like the Alipay case, but the reply is routed to myHanller instead.
					MyHttpUtils.startSent(Connect.BASE + "/api/wxpay/CreateOrder",
							PostField.activationCode1(getApplicationContext()),
							myHanller, getApplicationContext(), 2031);
				}else {
					PromptManager.showToast(getApplicationContext(),
							"抱歉，尚未安装微信。");
				}
				
				break;

			// Sent by the catch blocks in zfbHandler and myHanller when an order reply cannot be
			// parsed or is missing fields.
			case 0:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(getApplicationContext(), "生成订单失败，请稍候重试！");
				break;
				
			// Broadcasts PracticeFragment.action so the practice screen can react, re-enables Back
			// and hides the loading view.
			case 2042:
				Intent intent = new Intent();
				intent.setAction(PracticeFragment.action);
				sendBroadcast(intent);
				flag = true;
				
				rl_loading.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}
	};

	private Handler zfbHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2056:
				rl_loading.setVisibility(View.GONE);
				try {
					// If the data is empty, nothing is shown apart from hiding the loading view.
					String data = msg.getData().getString("data");
					if (!TextUtils.isEmpty(data)) {
						
						Logger.d("========" + data);
						JSONObject jsonObject = new JSONObject(data);
						// optInt yields 0 for a missing errcode, so a reply without it shows
						// errmsg, which becomes an empty string when it is missing too.
						int status = jsonObject.optInt("errcode");
						String losedes = jsonObject.optString("errmsg");
						if (status == 1) {
							// getString throws if any of the three fields is missing. The catch
							// then sends message 0, which shows the order-failure toast.
							String out_trade_no = jsonObject
									.getString("out_trade_no");
							String url = jsonObject.getString("notify_url");
							String totalfee = jsonObject.getString("total_fee");
							// ZFBUtils receives handler, and handler's case 8 interprets a payment
							// result string.
							ZFBUtils.getinstance(PayActivity.this, handler).pay(out_trade_no, url, totalfee);
						} else {
							PromptManager.showToast(getApplicationContext(),
									losedes);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				break;
			// Reports an unknown host with an error icon and hides the loading view.
			case 1001:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(PayActivity.this, R.string.host_unknown,R.drawable.false_prompt);
				break;
			default:
				break;
			}
		};
	};

	// 处理微信异步消息
		private Handler myHanller = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1001:
					rl_loading.setVisibility(View.GONE);
					PromptManager.showToast(PayActivity.this, R.string.host_unknown,R.drawable.false_prompt);
					break;
				case 2056:
					rl_loading.setVisibility(View.GONE);
					String data = msg.getData().getString("data");
					if (!TextUtils.isEmpty(data)) {
						try {
							JSONObject json = new JSONObject(data);
							// Only errcode 1 launches WeChat payment and errcode 0 shows errmsg.
							// Any other code only hides the loading view.
							int errcode = json.optInt("errcode");
							String errmsg = json.optString("errmsg");
							if (errcode == 1) {
								Toast.makeText(PayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();

								// The app is registered before the request is built, and sendReq
								// below comes after both.
								msgApi.registerApp("YOUR_WECHAT_APP_ID");
								PayReq req = new PayReq();
								req.appId = json.getString("appid");
								req.partnerId = json.getString("partnerid");
								req.prepayId = json.getString("prepayid");
								req.nonceStr = json.getString("noncestr");
								req.timeStamp = json.getString("timestamp");
								req.packageValue = json.getString("package");
								req.sign = json.getString("sign");


								msgApi.sendReq(req);
							} else if (errcode == 0) {
								PromptManager.showToast(getApplicationContext(),
										errmsg);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(0);
						}
					}
					break;

				default:
					break;
				}
			};
		};
		
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is ignored, so any message sent here uploads the "code" value. When
				// offline it only hides the loading view left visible by the dialog.
				if (Util.isNetwork(PayActivity.this)) {
					String code = msg.getData().getString("code");
					uploadActivationCode(code);
				} else {
					rl_loading.setVisibility(View.GONE);
				}
			}
		};
		
		/**
		 * 激活码上传
		 * @param code
		 */
		private void uploadActivationCode(String code) {
			
			try {
				Request<JSONObject> request = NoHttp.createJsonObjectRequest(Connect.BIND_ACTIVATION_CODE, RequestMethod.POST);
				request.setDefineRequestBodyForJson(PostField.activationCode(this, code));
				// An inline listener is used, so these replies never reach the activity's own
				// onSucceed, which handles the purchase check.
				request(0, request, false, false, "", new HttpListener<JSONObject>() {
					
					@Override
					public void onSucceed(int what, Response<JSONObject> response) {
						JSONObject jsonObject=response.get();
						
						// A null body only hides the loading view.
						if (jsonObject==null) {
							rl_loading.setVisibility(View.GONE);
						}else {
							rl_loading.setVisibility(View.GONE);
							int errcode = jsonObject.optInt("errcode");
							
							// Only errcode values 0 and 1 give feedback, and only 1 saves 17453
							// under "iskey". Any other value silently hides the loading view.
							if (errcode==0) {
								Toast toast = Toast.makeText(PayActivity.this, "激活码无效", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 10);
								toast.show();
								
							}else if (errcode==1) {
								PerferencesUtil.getinstance(PayActivity.this).saveInt("iskey", 17453);
								
								Toast toast = Toast.makeText(PayActivity.this, "激活成功", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 10);
								toast.show();
							}
						}
						
					}
					
					@Override
					public void onFailed(int what, Response<JSONObject> response) {
						rl_loading.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				// An exception while building the request or its JSON body also hides the loading
				// view.
				rl_loading.setVisibility(View.GONE);
			}
		
		}

		private void isUserPay(boolean isShow,String userid,String deviceToken){
			
			Request<JSONObject> request = NoHttp.createJsonObjectRequest(Connect.PAY, RequestMethod.GET);
			request.add("userid", userid);
			request.add("deviceToken", deviceToken);
			
			// This activity is the listener, so the reply arrives in onSucceed or onFailed below.
			// isShow and the waiting text are forwarded to CallServer.
			CallServer.getRequestInstance().add(PayActivity.this, 0, request, this, true, isShow,"正在加载，请耐心等待…" );
			
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			// Paired with the MobclickAgent calls in onPause, under the same page name.
			MobclickAgent.onPageStart("购买"); //统计页面
			MobclickAgent.onResume(this);          //统计时长
			
		}

		@Override
		public void onPause() {
			super.onPause();
			
			MobclickAgent.onPageEnd("购买");
			MobclickAgent.onPause(this);
			
		}
		

		@Override
		public void onSucceed(int what, Response<JSONObject> response) {
			
			JSONObject jsonObject=response.get();
			
			try {
				// getInt throws when errcode is missing, and the catch shows the timeout message.
				int errcode = jsonObject.getInt("errcode");
				// errcode 1 means the server already knows of a purchase, so the local key is
				// saved and no payment is offered.
				if (errcode == 1) {

					PerferencesUtil.getinstance(getApplicationContext())
							.saveInt("iskey", 17453);
					PromptManager.showToast(getApplicationContext(),
							"您已经购买过了");

				} else {
					// Any other errcode shows the price prompt with handler and 2, and handler
					// case 2035 opens the payment choice.
					PromptManager.PromptDialog(PayActivity.this,
							"您即将购买的执考练吧共需支付198元,购买成功后可在一年内不限次数使用",
							"确定", "取消", handler, 2);
				}
				
			} catch (JSONException e) {
				PromptManager.showToast(getApplicationContext(), "请求超时，网络不好或者服务器不稳定。");
			}
		}

		@Override
		public void onFailed(int what, Response<JSONObject> response) {
			// Failures from the purchase check all show the same timeout message, and the loading
			// view is not touched here.
			PromptManager.showToast(getApplicationContext(), "请求超时，网络不好或者服务器不稳定。");
		}
		

}
