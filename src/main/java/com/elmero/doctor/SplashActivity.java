/*
 * Shows the splash screen, settles the storage, phone-state and vibrate permissions, then starts
 * push and analytics, fades the layout in and after one second routes to job selection or the home
 * screen. Routing goes through the handler: the delayed runnable reads the isSelectJob preference
 * and checks the local question bank file, then posts 2037 or 1005, and handleMessage starts the
 * matching activity and finishes this one. Meanwhile UpLoadDeviceTokenTask uploads device info,
 * refreshes the iskey preference and, when the stored update value and job state allow, replays
 * server SQL scripts to bring the local question bank up to the server's update code.
 */
package com.elmero.doctor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.api.PostField;
import com.elmero.doctor.dao.UserDao;
import com.elmero.doctor.util.ActivityManager;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.NetWorkUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.wx.PayUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class SplashActivity extends Activity implements PermissionListener {
	/**
	 * Request code given to AndPermission; onSucceed runs setData only for this code.
	 */
	private static final int REQUEST_CODE_PERMISSION_OTHER = 101;
	/**
	 * Code for the settings dialog; onActivityResult matches it to run the permission check again.
	 */
	private static final int REQUEST_CODE_SETTING = 300;



	/**
	 * Checked as a group: hasPermission must find every entry granted for setData to run without a
	 * request.
	 */
	public static final String[] PERMISSION = new String[] {
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.VIBRATE,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 从后台被带回前台时直接结束，不重复显示闪屏
		if ((getIntent().getFlags()&

				Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// Finishing before setContentView means no layout, permission request or
			// ActivityManager registration happens on this path.
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			// setData runs either right here, when everything is already granted, or later from
			// onSucceed, onFailed or the return from settings.
			requestBasicPermission();
			//管理退出应用
			ActivityManager.getInstance().addActivity(this);
		}
	}

	private void requestBasicPermission() {

		boolean hasPermission = AndPermission.hasPermission(this,PERMISSION);
		if(hasPermission){
			setData();
		}else {
			// The outcome arrives through onRequestPermissionsResult, which hands it to onSucceed
			// or onFailed; the rationale dialog lets the user continue or cancel the pending
			// request.
			AndPermission.with(this)
					.requestCode(REQUEST_CODE_PERMISSION_OTHER)
					.permission(PERMISSION)
					.rationale(new RationaleListener() {
						@Override
						public void showRequestPermissionRationale(int requestCode,
																   Rationale rationale) {
							// 这里使用一个Dialog询问用户是否继续授权。
							AndPermission.rationaleDialog(SplashActivity.this, rationale).show();
						}
					})
					.send();
		}

	}

	/**
	 * Each call starts push, the fade, a new upload task and a new delayed routing runnable, so
	 * every permission path that reaches it triggers navigation.
	 */
	public void setData() {
		PushAgent.getInstance(getApplicationContext()).onAppStart();

		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable();
		UmengRegistrar.getRegistrationId(getApplicationContext());
		//禁止自动统计 统计开关时设置
		MobclickAgent.openActivityDurationTrack(false);

		//注册友盟推送
		try{
			// The alias is the identifier from Util.getPhoneIEMI with alias type YHBJ; any
			// exception is printed and the splash flow continues.
			mPushAgent.addAlias(Util.getPhoneIEMI(getApplicationContext()), "YHBJ");
		}catch (Exception e){
			e.printStackTrace();
		}
		// The fade runs from 30% to full opacity over two seconds, while routing is posted after
		// one second, so the next screen normally appears before the fade ends.
		AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f);
		aa.setDuration(2000);
		findViewById(R.id.ll_splash_root).startAnimation(aa);

		//上传deviceToken
		new UpLoadDeviceTokenTask().execute();
		// 页面跳转 如果是第一次选择职业，跳转选职业页面，否则查询试题数据库有没有数据，有跳转主页面
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Defaults to true, so when nothing is stored the user is sent to job selection.
				Boolean isSelectJob = PerferencesUtil.getinstance(
						SplashActivity.this).getBoolean("isSelectJob", true);
				// 第一次选职业跳转
				if (isSelectJob) {
					handler.sendEmptyMessage(2037);

					// 第一次选过职业要去试题数据库，判断有没有数据，有跳转主页面 没有回去重新选择
				} else {

					// Fixed internal path of the question bank; a missing or zero-length file
					// counts as no data and routes back to job selection even if a job was chosen
					// before.
					File file=new File("/data/data/com.elmero.doctor/files/QuestionBank.db");
					if (file.exists()&&file.length()>0){
						handler.sendEmptyMessage(1005);
					}else {
						handler.sendEmptyMessage(2037);
					}
				}
			}
		}, 1000);
	}
	
	/**
	 * Built with the default constructor on the main thread, so handleMessage runs on the UI
	 * thread; both cases finish the splash so Back does not return to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 根据不同的消息跳转不同页面
			 switch (msg.what) {
			 case 1005: {
			 	Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			 	startActivity(intent);
				finish();
				break;
			 }
			 case 2037: {
				Intent intent = new Intent(getApplicationContext(), SelectJobActivity.class);
				startActivity(intent);
				finish();
				break;
			 }
				 
			 default:
				 break;
			 }
		}
	};
	
	/**
	 * 检测网络
	 * @return
	 */
	public Boolean isNetwork(Context context) {
		if (NetWorkUtil.networkCanUse(context)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same name; setData turns
		// off automatic activity tracking, so these calls record this page.
		MobclickAgent.onPageStart("欢迎界面"); // 页面统计
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("欢迎界面");
		MobclickAgent.onPause(this);
	}
	/**
	 * 网络请求
	 *
	 * @param oldCode
	 * @param code
	 * @throws JSONException
	 */
	private void getScript(int oldCode, int code) throws JSONException {

		// Requests one script per version step in order: with oldCode 3 and code 5, versions 4 and
		// 5 are fetched. Each response's updateScript field is URL-decoded, split on semicolons,
		// and every piece is passed to UserDao.updateDatabase.
		for (int i = 1; i <= code - oldCode; i++) {

			byte[] dataScript = PayUtil.httpGet(Connect.GET_UPDATE_SCRIPT + (oldCode + i));
			//判断返回值是否为空，空直接return
			if (dataScript == null){
				// Returning here skips saving updateCode, so the next run starts again from the
				// stored oldCode.
				return;
			}
			JSONObject optScript = new JSONObject(new String(dataScript));
			String updateScript = optScript.optString("updateScript");
			String script = URLDecoder.decode(updateScript.trim());
			// String.split drops trailing empty strings, so a script ending in ';' yields no empty
			// final statement.
			String[] s = script.split(";");

			for (String s1 : s) {
				BeanFactory.getInstance(UserDao.class,this).updateDatabase(s1);
			}
		}
		// Reached only after every step was applied, recording the server code as the new local
		// one.
		BeanFactory.saveConfig(this,"updateCode",String.valueOf(code));
	}

	/**
	 * 竞赛版是否购买
	 * @param userId
	 * @throws Exception
	 */
	private void getIsPay(String userId)  throws Exception {
		// Sends the user id and device identifier as query parameters; errcode 1 stores one iskey
		// value and any other errcode the other, while a null response leaves iskey unchanged and
		// a missing errcode makes getInt throw to the caller.
		byte[] paydata = PayUtil.httpGet(Connect.PAY + "?" + "userid=" + userId+"&deviceToken="+ Util.getPhoneIEMI(this));

		if (paydata != null) {
			String pay = new String(paydata);
			JSONObject json = new JSONObject(pay);
			if (json.getInt("errcode") == 1){
				PerferencesUtil.getinstance(this).saveInt("iskey",17453);
			}else {
				PerferencesUtil.getinstance(this).saveInt("iskey",10086);
			}


		}
	}
	/**
	 * 上传用户设备的异步任务
	 *
	 *
	 */
	class UpLoadDeviceTokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; a single try covers both the upload and the question bank
			// update, so any exception in the upload part skips the update as well.
			try {
				String userId = PerferencesUtil.getinstance(SplashActivity.this).getString("userId", "");
				// Upload and purchase check need a usable network and a stored userId; without
				// either both are skipped, but the update check below still runs.
				if (isNetwork(SplashActivity.this) && !TextUtils.isEmpty(userId)) {
					// 上传用户设备信息
					String uploadDevice = PostField.uploadUserDevice(SplashActivity.this ,userId);
					PayUtil.httpPost(Connect.UPLOAD_USER_DEVICE, uploadDevice);

					getIsPay(userId);
				}
				//获取题库更新条数与本地的做对比，有新增的话通过解析接口获取sql语句进行本地数据库更新
				//版本号与本地不同不请求
				String update = PerferencesUtil.getinstance(SplashActivity.this).getString("update","");
				// The question bank update runs only when the stored update preference contains
				// the current version name.
				if (update.contains(Util.getVersionNAME(SplashActivity.this))){
					Boolean isSelectJob = PerferencesUtil.getinstance(SplashActivity.this).getBoolean("isSelectJob",true);
					//第一次选择不跑以下方法
					if (!isSelectJob){


						// A null response makes new String throw, and a non-numeric code makes
						// parseInt throw; both are caught below and skip the update.
						byte[] data = PayUtil.httpGet(Connect.GET_UPDATE_CODE);
						JSONObject optNum = new JSONObject(new String(data));
						// Only a server code strictly above the local one triggers script replay;
						// equal or lower codes leave the bank as it is.
						String code = optNum.optString("updateQuestionBankCode");
						//本地
						int oldCode = BeanFactory.getValue("updateCode");
						//不同跑以下方法
						if (oldCode<Integer.parseInt(code)){
							getScript(oldCode,Integer.parseInt(code));
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}
	}



	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		// Any other request code is ignored, so setData is not called for it.
		switch (requestCode) {
			case REQUEST_CODE_PERMISSION_OTHER:{
				PromptManager.showToast(this,"获取权限成功");
				setData();
				break;
			}

		}

	}

	/**
	 * If any denied permission is permanently denied, the settings dialog is shown and setData
	 * waits for the return through onActivityResult; otherwise the app continues without the
	 * permissions.
	 */
	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		//用户选择了“拒绝”和“不再提示”时回调方法
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {

			// 第二个参数是REQUEST_CODE_SETTING
			AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING).show();
		} else {
			setData();
		}


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-checking after settings either runs setData, now that everything is granted, or sends
		// the request again.
		super.onActivityResult(requestCode, resultCode, data);
		// 从设置页面返回，重新检查权限
		if (requestCode == REQUEST_CODE_SETTING) {
			requestBasicPermission();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// AndPermission needs the raw results forwarded here to dispatch to onSucceed or onFailed
		// with this activity as listener.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		//设置权限回调结果，onSucceed和onFailed在这里进行回调
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
