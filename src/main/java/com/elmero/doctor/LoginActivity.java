/*
 * Signs a user in: checked credentials are posted to the login endpoint, and the JSON reply is
 * parsed on the main-thread handler into a User. If the stored jobIndex differs from the user's
 * non-negative type, the user is offered that type's question bank. mHandler fetches the bank's
 * URL, downloads and unzips it, and only a non-empty QuestionBank.db lets the login go on. goHome
 * then calls the pay endpoint, stores an iskey value and saves the user to UserDao and
 * preferences, and message 1003 finishes with a result chosen from the launching flag. downFlag
 * and dataBaseFlag, set by the download callbacks, decide whether back may leave the screen.
 */
package com.elmero.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.AppApplication;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.bean.User;
import com.elmero.doctor.dao.UserDao;
import com.elmero.doctor.nohttp.BActivity;
import com.elmero.doctor.nohttp.HttpListener;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.GsonUtil;
import com.elmero.doctor.util.MyHttpUtils;
import com.elmero.doctor.util.NoHttpDownManager;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.ClearEditText;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */

public class LoginActivity extends BActivity implements View.OnClickListener {

	private ClearEditText login_user_name;
	private ClearEditText login_user_password;
	private Button login_button;
	private PerferencesUtil perferencesUtil;
	private String loginname;
	private String password;
	private User user;
	private TextView tv_info;
	private ProgressBar appto_loading_pb;
	private String userTypeName;
	private String dBUrl;// 下载数据库
	/**
	 * Read from the launching intent; 1 or 2 is passed back as the result code after a successful
	 * login, and any other value finishes without setting one.
	 */
	private int flag;

	/**
	 * False only while a database download runs; back and the back button are then refused with a
	 * toast.
	 */
	private boolean downFlag = true;
	/**
	 * False after a download whose unzip threw or produced no usable file; back then shows the
	 * re-download dialog instead of leaving.
	 */
	private boolean dataBaseFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		perferencesUtil = PerferencesUtil.getinstance(this);
		initView();
		// getExtras() is used directly, so the launching intent must carry an extras bundle with
		// this key.
		flag = getIntent().getExtras().getInt("flag");

	}

	private void initView() {
		login_user_name = (ClearEditText) findViewById(R.id.login_user_name);
		login_user_password = (ClearEditText) findViewById(R.id.login_user_password);
		tv_info = (TextView) findViewById(R.id.tv_info);
		TextView tv_registe = (TextView) findViewById(R.id.tv_registe);
		TextView tv_find_psw = (TextView) findViewById(R.id.tv_find_psw);
		Button bt_back = (Button) findViewById(R.id.bt_back);
		login_button = (Button) findViewById(R.id.login_button);
		appto_loading_pb = (ProgressBar) findViewById(R.id.appto_loading_pb);

		tv_find_psw.setOnClickListener(this);
		tv_registe.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		login_button.setOnClickListener(this);
		// Prefills the login name that goHome saved on the last success and puts the cursor at its
		// end.
		login_user_name.setText(PerferencesUtil.getinstance(this).getString(
				"loginname", ""));
		login_user_name.setSelection(login_user_name.getText().length());

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2560:
				showProgressBar();
				tv_info.setText("正在下载题库...");
				// The reply goes to mHandler, whose 2056 case runs the download rather than the
				// login parsing below.
				MyHttpUtils.startSent(Connect.GET_USER_DB + "?userType="
						+ user.getUserType(), "", mHandler,
						getApplicationContext(), 2032);
				break;
			case 2056:
				hideProgressBar();
				String str = msg.getData().getString("data");
				// An empty reply is reported the same way as an unreachable host.
				if (TextUtils.isEmpty(str)) {
					handler.sendEmptyMessage(1001);
					return;
				} else {
					try {
						JSONObject js=new JSONObject(str);
						// Any reply that has an errcode key counts as wrong credentials, whatever
						// its value.
						if(js.has("errcode")){
							//错误状态
							handler.sendEmptyMessage(1002);
						}else{
						user = (User) GsonUtil.json2Object(str, User.class);
						int userType = PerferencesUtil.getinstance(
								LoginActivity.this).getInt("jobIndex", -1);
						// Example: a stored jobIndex of -1 (never saved) against server type 3
						// differs, so the prompt appears; a negative server type skips the check
						// and goes straight to goHome.
						if (userType != user.getUserType() && user.getUserType()>=0) {
							PromptManager
									.PromptDialog(LoginActivity.this,
											"您本地专业数据库与服务器不匹配，点击确定开始下载数据库",
											"确定", "取消", handler, 2560);
						} else {
							goHome(user);
						}
						}
					} catch (Exception e) {
						// goHome declares Exception, so a failure while building the pay request
						// also ends here as a host error.
						handler.sendEmptyMessage(1001);
					}
				}
				break;
			case 1001:
				hideProgressBar();
				PromptManager.showToast(LoginActivity.this, R.string.host_unknown,
						R.drawable.false_prompt);
				break;
			case 1002:
				hideProgressBar();
				Toast.makeText(LoginActivity.this, "用户名或密码错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				hideProgressBar();
				// 把登陆状态设置为true
				perferencesUtil.saveBoolean("isLogin", true);

				perferencesUtil
						.saveString("Password", URLEncoder.encode(password).toString());
				perferencesUtil.saveInt("jobIndex", user.getUserType());
				if (!TextUtils.isEmpty(userTypeName)) {
					perferencesUtil.saveString("jobName", userTypeName);
				}

				// 返回到那个页面
				if (flag == 1) {
					setResult(1);
				} else if (flag == 2) {
					setResult(2);
				}
				// finish() runs for every flag value, so no code path returns to the login form
				// after success.
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_back:
			// Same rules as onKeyDown: no leaving during a download, and a failed bank offers a
			// retry that posts 2560.
			if (downFlag) {
				if (dataBaseFlag) {
					finish();
				} else {
					PromptManager.RegistDialog(this, "题库下载出现问题，请重新下载！", "提示",
							"确定", 2560, handler);
				}
			} else {
				PromptManager.showToast(LoginActivity.this,
						R.string.down_databaseing, R.drawable.false_prompt);
			}

			break;
		case R.id.login_button:
			autoLogin();
			break;
		case R.id.tv_find_psw:
			Intent find_psw_intent = new Intent(getApplicationContext(),
					FindPswActivity.class);
			startActivity(find_psw_intent);
			break;
		case R.id.tv_registe:
			intent = new Intent(getApplicationContext(), RegisteActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 校验输入后，清空本地用户数据并提交登录请求
	 */
	private void autoLogin() {
		loginname = login_user_name.getText().toString().trim();
		password = login_user_password.getText().toString().trim();
		if (checkLoginPsw(loginname, password)) {

			// With no network the method returns without any message.
			if (Util.isNetwork(getApplicationContext())) {
				showProgressBar();
				// 清空数据
				QuestionUtils.removeUserInfo(this);
				String result = PostField.getUserInfo(URLEncoder.encode(loginname).toString(),
						URLEncoder.encode(password).toString());
				MyHttpUtils.startSent(Connect.LOGIN, result, handler,
						getApplicationContext(), 2031);
			}
		}

	}

	// 检查登录名和密码是否合法
	private Boolean checkLoginPsw(String loginname, String PassWord) {
		boolean isGo = false;
		// 输入框不能为空
		if ("".equals(loginname)) {
			login_user_name.setShakeAnimation();
			Toast.makeText(LoginActivity.this, "登录名不能为空", Toast.LENGTH_SHORT)
					.show();
			isGo = false;
		} else if ("".equals(PassWord)) {
			login_user_password.setShakeAnimation();
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
			isGo = false;
		} else if (loginname.length() > 18) {
			login_user_name.setShakeAnimation();
			Toast.makeText(LoginActivity.this, "用户名不能超过18个字符",
					Toast.LENGTH_SHORT).show();
			isGo = false;
		} else {
			isGo = true;
		}
		return isGo;

	}

	private void showProgressBar() {
		// Disabling the button keeps a second login from starting while a request or download is
		// running.
		login_button.setEnabled(false);
		appto_loading_pb.setVisibility(View.VISIBLE);
		tv_info.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		login_button.setEnabled(true);
		appto_loading_pb.setVisibility(View.GONE);
		tv_info.setVisibility(View.GONE);
	}

	/**
	 * Sends the user id and device id to the pay endpoint, then stores the user locally and posts
	 * 1003; every failure path posts 1001 instead.
	 */
	private void goHome(User user) throws Exception {
		Request<JSONObject> addRequest;
		addRequest = NoHttp.createJsonObjectRequest(Connect.PAY, RequestMethod.GET);
		addRequest.add("userid", user.getId());
		addRequest.add("deviceToken", Util.getPhoneIEMI(LoginActivity.this));
		request(0, addRequest, false, false, "",
				new HttpListener<JSONObject>() {
					@Override
					public void onSucceed(int what, Response<JSONObject> response) {
						JSONObject js  = response.get();
						// An empty body is reported as a host error.
						if(js==null){
							handler.sendEmptyMessage(1001);
						} else {
							try {
								// getInt throws when errcode is absent, which leads to 1001 before
								// anything about the user is stored.
								int errcode = js.getInt("errcode");
								// errcode 1 and any other value save different iskey values.
								if(errcode == 1){
									perferencesUtil.saveInt("iskey", 17453);
								} else {
									perferencesUtil.saveInt("iskey", 10086);
								}
								// Empties the shared question cache before the new user's data is
								// saved.
								Api.questions.clear();
								User user2 = BeanFactory.getInstance(
										UserDao.class, LoginActivity.this)
										.getById(user.getId());
								// Updates the row if this user id is already stored, otherwise
								// inserts it.
								if (user2 != null) {
									BeanFactory
											.getInstance(UserDao.class,
													LoginActivity.this)
											.update(user);
								} else {
									BeanFactory
											.getInstance(UserDao.class,
													LoginActivity.this)
											.insert(user);

								}
								perferencesUtil.saveString("loginname",
										user.getLoginId());
								perferencesUtil.saveString("mobile",
										user.getPhoneNumber());
								perferencesUtil.saveInt("Experience",
										user.getExperience());
								perferencesUtil.saveString("username",
										user.getName());
								perferencesUtil.saveString("imageUrl", Connect.BASE + "/" +
										user.getImageUrl());
								perferencesUtil.saveString("userId", user.getId());
								hideProgressBar();
								handler.sendEmptyMessage(1003);
							} catch (JSONException e) {
								handler.sendEmptyMessage(1001);
							}
						}
					}
					@Override
					public void onFailed(int what, Response<JSONObject> response) {
						handler.sendEmptyMessage(1001);
					}
				});
	}

	/**
	 * Handles the bank-info reply requested by case 2560, then downloads the bank, unzips it and
	 * checks the result before calling goHome.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2056:
				String str = msg.getData().getString("data");
				if (TextUtils.isEmpty(str)) {
					handler.sendEmptyMessage(1001);
				} else {
					try {
						JSONObject js = new JSONObject(str);
						// The Id value is read but not kept.
						js.optString("Id", "");
						userTypeName = js.optString("UserTypeName", "");
						dBUrl = js.optString("DBUrl", "");
						String dbPath = AppApplication.PATH;
						// The file name is the text after the last slash: for a/b/c.zip it is
						// c.zip, and a URL with no slash gives the whole string because
						// lastIndexOf returns -1.
						String mDatabaseFile = dBUrl.substring(dBUrl
								.lastIndexOf("/") + 1);
						// Cleared before the download starts so back stays blocked until one of
						// the callbacks sets it again.
						downFlag = false;

						DownloadRequest mDownloadRequest = NoHttp
								.createDownloadRequest(dBUrl, dbPath,
										mDatabaseFile, false, true);

						NoHttpDownManager.getInstance(getApplicationContext())
								.download(mDownloadRequest,
										new NoHttpDownManager.DownListener() {

											@Override
											public void downingFinishing(String filePath) {
												try {
													// The old QuestionBank.db is removed first, so the
													// check below can only pass on a freshly extracted
													// file.
													File file = new File(
															"/data/data/com.elmero.doctor/files/QuestionBank.db");
													if (file.exists()) {
														file.delete();
													}
													tv_info.setText("正在解压题库... ");
													Util.unZipDB(
															LoginActivity.this,
															dBUrl.substring(dBUrl.lastIndexOf("/") + 1), "/data/data/com.elmero.doctor/files/");
													// The downloaded archive is deleted after
													// extraction.
													File file2 = new File(filePath);
													if (file2.exists()) {
														file2.delete();
													}
													file = new File(
															"/data/data/com.elmero.doctor/files/QuestionBank.db");
													downFlag = true;
													// A file that exists but is zero bytes still counts
													// as a failed download.
													if (file.exists()  && file.length()>0) {
														dataBaseFlag = true;
														goHome(user);
													} else {
														dataBaseFlag = false;
														hideProgressBar();
														PromptManager.RegistDialog(
																LoginActivity.this,
																"题库下载出现问题，请重新下载！",
																"提示", "确定",
																2560, handler);
													}

												} catch (Exception e) {
													downFlag = true;
													dataBaseFlag = false;
													// Posted to mHandler itself, whose 2058 case hides
													// the progress bar and shows the download-failed
													// toast.
													mHandler.sendEmptyMessage(2058);
												}
											}

											@Override
											public void downingFails(String msg) {
												// dataBaseFlag is left as it was, so after a failed
												// download back can still leave the screen.
												downFlag = true;
												hideProgressBar();
												PromptManager.showToast(
														LoginActivity.this,
														msg,
														R.drawable.false_prompt);
											}

											@Override
											public void downing(int current) {
												tv_info.setText("正在下载题库 "
														+ current + "%");
											}

											@Override
											public void isDowning(
													boolean isdowning) {

											}

										});

					} catch (Exception e) {
						handler.sendEmptyMessage(1001);
					}
				}
				break;
			case 1001:
				hideProgressBar();
				PromptManager.showToast(LoginActivity.this, R.string.host_unknown,
						R.drawable.false_prompt);
				break;
			case 2058:
				hideProgressBar();
				PromptManager.showToast(LoginActivity.this,
						R.string.down_database_fail, R.drawable.false_prompt);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the field of the same name; returning false consumes the key.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (downFlag) {
				if (dataBaseFlag) {
					flag = super.onKeyDown(keyCode, event);
				} else {
					PromptManager.RegistDialog(this, "题库下载出现问题，请重新下载！",
							"提示", "确定", 2560, handler);
					flag = false;
				}
			} else {
				PromptManager.showToast(LoginActivity.this,
						R.string.down_databaseing, R.drawable.false_prompt);
				flag = false;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	public void onResume() {
		super.onResume();
		// Page start and resume here pair with the page end and pause in onPause.
		MobclickAgent.onPageStart("用户登录");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户登录");
		MobclickAgent.onPause(this);
	}
}
