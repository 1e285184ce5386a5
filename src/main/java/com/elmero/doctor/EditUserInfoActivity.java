/*
 * Shows the signed-in user's profile (name, login name, mobile, job, level and round head image)
 * and lets them change the head image, open the name, mobile and password editors, or log out.
 * onResume reads the profile from PerferencesUtil each time the screen returns. A head image taken
 * with the camera or picked from the gallery comes back in onActivityResult and goes to showIcon,
 * which recompresses it into photoSavePath and passes the copy to UploadIcon. On upload success
 * that local path is stored as "imageUrl" and shown. Logout runs from a confirm dialog through the
 * handler, and the flag field blocks the back key while it runs.
 */
package com.elmero.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.asynctask.QuitLoginTask;
import com.elmero.doctor.listener.MyOnUploadListener;
import com.elmero.doctor.nohttp.BActivity;
import com.elmero.doctor.nohttp.CallServer;
import com.elmero.doctor.nohttp.HttpListener;
import com.elmero.doctor.util.FileUtils;
import com.elmero.doctor.util.GetUriIconPath;
import com.elmero.doctor.util.ImageTools;
import com.elmero.doctor.util.NetWorkUtil;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.GlideCircleTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class EditUserInfoActivity extends BActivity implements View.OnClickListener {

	private LinearLayout cancel;
	private TextView photograph, albums;
	private PopupWindow popWindow;
	public static final int PHOTOZOOM = 0;
	public static final int PHOTOTAKE = 1;
	public static final int IMAGE_COMPLETE = 2;
	/**
	 * Static and set in onCreate: the "/yhbj/cache/" folder on external storage when it is
	 * mounted, otherwise a path under the app's own files folder. Camera output and the
	 * recompressed upload copy are both written here.
	 */
	private static String photoSavePath;
	/**
	 * Set in showIcon to a name made from the current time. It is read again in the upload success
	 * callback to build the path that is stored and shown.
	 */
	private static String photoName;
	private ByteArrayOutputStream baos;
	private TextView tv_my_level;
	private TextView tv_my_loginname;
	private TextView tv_my_mobile;
	private TextView tv_my_username;
	private TextView tv_my_job;
	/**
	 * Filled in onResume, which runs after onCreate and before any click. The camera file name and
	 * the upload URL are both built from it.
	 */
	private String userId;
	private ImageView iv_eidt_head;
	private PerferencesUtil perferencesUtil;
	private RequestManager glideRequest;
	private RelativeLayout rl_exit_login;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_info);
		initView();
		perferencesUtil = PerferencesUtil.getinstance(
				getApplicationContext());
		// The logout row is shown only when the stored "isLogin" flag is true; it defaults to
		// false.
		Boolean isLogin =perferencesUtil.getBoolean("isLogin",false);
		if (!isLogin) {
			rl_exit_login.setVisibility(View.GONE);
		}else {
			rl_exit_login.setVisibility(View.VISIBLE);
		}
		glideRequest=Glide.with(this);
		// After a successful upload "imageUrl" holds a local file path, not a remote address, so
		// this load may read straight from photoSavePath. An empty or missing value falls back to
		// the error drawable.
		glideRequest.load(perferencesUtil.getString("imageUrl", ""))
		.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).transform(new GlideCircleTransform(this))
		.placeholder(R.drawable.login_default) // 占位图片
		.error(R.drawable.login_default).into(iv_eidt_head);
		// Must run before any photo click, because the camera output path and showIcon both build
		// on photoSavePath.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查sdcard是否可用
			photoSavePath = Environment.getExternalStorageDirectory() + "/yhbj/cache/";
		} else {
			photoSavePath = "/data/data/com.elmero.doctor/files/cache/";
		}
	}
	private void initView() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		RelativeLayout rl_my_name = (RelativeLayout) findViewById(R.id.rl_my_name);
		RelativeLayout rl_my_mobile = (RelativeLayout) findViewById(R.id.rl_my_mobile);
		RelativeLayout rl_my_password = (RelativeLayout)findViewById(R.id.rl_my_password);
		rl_exit_login = (RelativeLayout) findViewById(R.id.rl_exit_login);
		tv_my_job = (TextView) findViewById(R.id.tv_my_job);
		tv_my_mobile = (TextView) findViewById(R.id.tv_my_mobile);
		tv_my_level = (TextView) findViewById(R.id.tv_my_level);
		tv_my_loginname = (TextView) findViewById(R.id.tv_my_loginname);
		tv_my_username = (TextView) findViewById(R.id.tv_my_username);
		Button bt_back =(Button)findViewById(R.id.bt_back);
		
		rl_my_mobile.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		rl_exit_login.setOnClickListener(this);
		rl_my_password.setOnClickListener(this);
		rl_my_name.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		iv_eidt_head =(ImageView)findViewById(R.id.iv_eidt_head);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		tv_load = (TextView) findViewById(R.id.tv_load);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.rl_exit_login:
			PromptManager.PromptDialog(this, "确定要退出登录吗？", "是", "否", handler, 6);
			break;
		case R.id.rl_head:
			// The photo picker opens only when Util reports a network, since the chosen image is
			// uploaded at once.
			if(Util.isNetwork(this)){
				showPopupWindow(iv_eidt_head);
			}
			break;
		case R.id.rl_my_mobile:
			Intent mobileIntent =new Intent(this,EditEmailActivity.class);
			startActivity(mobileIntent);
			break;
		case R.id.rl_my_name:
			Intent nameIntent =new Intent(this,EditUsernameActivity.class);
			startActivity(nameIntent);
			break;
		case R.id.rl_my_password:
			Intent pswIntent =new Intent(this,EditPasswordActivity.class);
			startActivity(pswIntent);
			break;
		default:
			break;
		}

	}

	private void showPopupWindow(View parent) {
		// The popup and its three listeners are built once and reused; the display settings below
		// are applied again on every show.
		if (null == popWindow) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);// 设置动画
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size picture to photoSavePath/<userId>.png. The
				// PHOTOTAKE branch of onActivityResult rebuilds the same path, so both must use
				// the same folder and userId.
				Uri imageUri = Uri.fromFile(new File(photoSavePath, userId + ".png"));
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				EditUserInfoActivity.this.startActivityForResult(openCameraIntent, PHOTOTAKE);

			}
		});
		albums.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				EditUserInfoActivity.this.startActivityForResult(openAlbumIntent, PHOTOZOOM);

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled camera or gallery, are dropped
		// without calling super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOZOOM:// 相册

				if (data == null) {
					return;
				} else {
					// The gallery returns a content Uri, which GetUriIconPath turns into a file
					// path so showIcon can read it the same way as a camera file.
					String path = GetUriIconPath.getImageAbsolutePath(this, data.getData());
					showIcon(path);
				}
				break;

			case PHOTOTAKE:// 相机

				showIcon(photoSavePath + userId + ".png");
				
				break;

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 将图片上传到服务器
	public void showIcon(String path){
		// Any exception on the way, including a null bitmap from the decoder or a failure while
		// setting up the upload, ends in the single "selection failed" toast. The finally block
		// closes the byte stream on both paths.
		try {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// The pattern gives 14 digits from year to second, so each pick gets a new name such
			// as <14 digits>.png in photoSavePath.
			photoName = simpleDateFormat.format(date) + ".png";
			baos = new ByteArrayOutputStream();
			// ImageTools scales the file down first. The PNG bytes are then decoded again and
			// saved under photoName, and that copy is the one uploaded.
			Bitmap bitmapTemp = ImageTools.compressImageFromFile(path);
			bitmapTemp.compress(Bitmap.CompressFormat.PNG, 5, baos);
			byte[] bitmapByte = baos.toByteArray();
			// This runs only after the image is held in memory as bytes, so the source file inside
			// photoSavePath is no longer needed when FileUtils.DeleteFile is given the folder.
			FileUtils.DeleteFile(new File(photoSavePath));
			ImageTools.savePhotoToSDCard(BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length),
					photoSavePath + photoName);
			UploadIcon(photoSavePath + photoName);
		} catch (Exception e) {
			PromptManager.showToast(this, "图片选取失败，请尝试重新选取", R.drawable.false_prompt);
		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
			}
		}
	}
	private void UploadIcon(String temppath) throws Exception {
		// The user id is added to the end of the Connect.ICON address, so the server tells users
		// apart by URL. The file goes in the multipart field "userHead".
		String path = Connect.ICON + userId;
		Request<String> request =NoHttp.createStringRequest(path, RequestMethod.POST);
		FileBinary fileBinary =new FileBinary(new File(temppath));
		fileBinary.setUploadListener(0, new MyOnUploadListener());
		request.add("userHead", fileBinary);
		CallServer.getRequestInstance().add(this, 0, request, new HttpListener<String>() {

			@Override
			public void onSucceed(int what, Response<String> response) {
				// The local file path is stored rather than a server address. onCreate's next
				// Glide load then shows this file without downloading it.
				perferencesUtil.saveString("imageUrl", photoSavePath+photoName);
				glideRequest.load( photoSavePath+photoName)
				.fitCenter()
				.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).transform(new GlideCircleTransform(EditUserInfoActivity.this))
				.placeholder(R.drawable.login_default) // 占位图片
				.error(R.drawable.login_default)
				.into(iv_eidt_head);
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				PromptManager.showToast(EditUserInfoActivity.this, R.string.download_error_timeout, R.drawable.false_prompt);
				// On failure the head image goes back to whatever "imageUrl" held before, because
				// it is only overwritten on success.
				glideRequest.load( perferencesUtil.getString("imageUrl", ""))
				.fitCenter()
				.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
				.transform(new GlideCircleTransform(getApplicationContext()))
				.placeholder(R.drawable.login_default) // 占位图片
				.error(R.drawable.login_default)
				.into(iv_eidt_head);
				
			}
		}, false, true, "正在上传头像，请稍候…");
	}

	@Override
	public void onResume() {
		super.onResume();
		PerferencesUtil perferencesUtil= PerferencesUtil.getinstance(this);
		// Read again on every resume so the camera path and upload URL use the current account.
		userId = perferencesUtil.getString("userId", "");
		String jobName = perferencesUtil.getString("jobName", "");
		tv_my_job.setText(jobName);
		String loginname = perferencesUtil.getString("loginname", "");
		tv_my_loginname.setText(loginname);
		String mobile = perferencesUtil.getString("mobile", "");
		if (!TextUtils.isEmpty(mobile)) {
			tv_my_mobile.setText(mobile);
		} else {
			// An empty stored mobile shows a prompt to bind one instead of a blank field.
			tv_my_mobile.setText("未绑定，绑定可找回密码");
		}
		String username = perferencesUtil.getString("username", "");
		tv_my_username.setText(username);
		tv_my_level.setText(QuestionUtils.getExperience(this));
		MobclickAgent.onPageStart("个人信息");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人信息");
		MobclickAgent.onPause(this);
	}
	/**
	 * Wraps NetWorkUtil.networkCanUse as a Boolean, so the logout task can be told whether it can
	 * reach the server.
	 */
	public Boolean isNetwork(Context context){
		if(!NetWorkUtil.networkCanUse(context)){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * True while idle. Message 2041 sets it to false and message 1 sets it back to true, and while
	 * it is false onKeyDown swallows the back key.
	 */
	private  Boolean flag= true;
	private  RelativeLayout rl_loading;
	private  TextView tv_load;
	private  Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Starts QuitLoginTask with the loading views and this handler. The last argument
			// passes whether a network is present, so the task can also run offline.
			case 2041:
				flag=false;
				if (isNetwork(EditUserInfoActivity.this)) {
					new QuitLoginTask(EditUserInfoActivity.this, handler, rl_loading, tv_load, true).execute();
				}else{
					new QuitLoginTask(EditUserInfoActivity.this, handler, rl_loading, tv_load, false).execute();
				}
				break;
			// Ends the logout: clears the cached Api.goodQuestions list, hides the loading view,
			// empties Glide's memory cache and closes the screen.
			case 1:
				flag=true;
				Api.goodQuestions.clear();
				rl_loading.setVisibility(View.GONE);
				Glide.get(getApplicationContext()).clearMemory();
				// Glide's clearDiskCache must not run on the main thread, so it runs on a plain
				// background thread. finish() does not wait for it.
				new Thread(){
					public void run() {
						Glide.get(getApplicationContext()).clearDiskCache();
					};
				}.start();
				finish();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is ignored, with a toast, only while a logout is running. Every other key, and back
		// when idle, goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			if (flag) {
				return super.onKeyDown(keyCode, event); 
			}else{
				Toast.makeText(this, "少侠，正在退出登录！", Toast.LENGTH_SHORT).show();
				return false;
			}
			
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
