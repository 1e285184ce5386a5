/*
 * The "me" tab shows the login state (avatar, name and level) and sends taps to login, profile
 * editing, settings, purchase, favourites, wrong questions and sharing. The display is rebuilt
 * from preferences on every onResume, so logins or logouts done in other screens show up on
 * return. Async results come back to the handler as message codes, and each code hides the loading
 * overlay where needed before it acts. When a result code of 2 comes back, onActivityResult locks
 * tab switching and starts SycDataTask. Message 2042 unlocks it again, tells PracticeFragment by
 * broadcast to refresh, and asks the user to bind a phone number if none is stored.
 */
package com.elmero.doctor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.elmero.doctor.EditEmailActivity;
import com.elmero.doctor.EditUserInfoActivity;
import com.elmero.doctor.HomeActivity;
import com.elmero.doctor.LoginActivity;
import com.elmero.doctor.MyCollectQuestionActivity;
import com.elmero.doctor.MyWrongQuestionActivity;
import com.elmero.doctor.PayActivity;
import com.elmero.doctor.R;
import com.elmero.doctor.SetActivity;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.api.Connect;
import com.elmero.doctor.asynctask.SycDataTask;
import com.elmero.doctor.asynctask.SycSpecialtyTask;
import com.elmero.doctor.dao.FavoriteQuestionDao;
import com.elmero.doctor.dao.WrongQuestionDao;
import com.elmero.doctor.util.BeanFactory;
import com.elmero.doctor.util.PerferencesUtil;
import com.elmero.doctor.util.PromptManager;
import com.elmero.doctor.util.QuestionUtils;
import com.elmero.doctor.util.SendData;
import com.elmero.doctor.util.Util;
import com.elmero.doctor.view.GlideCircleTransform;

import org.json.JSONObject;

// 我
public class MyFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout ll_login;
	private RelativeLayout rl_set, rl_loading, rl_buy, rl_my_collect, rl_my_false, rl_fxm;
	private TextView tv_username, tv_loginname, tv_load;
	private ImageView head;
	public static String action = "myfragment.broadcast.activity";
	/**
	 * Set from the "isLogin" preference on each onResume, so onClick branches on the state as of
	 * the last resume.
	 */
	private Boolean isLogin;
	/**
	 * Filled only by isUserLogin. It is appended to the GET_USER_CODE request when sharing.
	 */
	private String userId;
	private RequestManager glideRequest;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. It receives codes from SendData, SycDataTask, Util.isPay and PromptDialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Undoes what onActivityResult did before the sync: it sets Api.isback back to true
			// and allows the radio group again. It also broadcasts so the practice tab reloads its
			// counts.
			case 2042:
				Intent intent02 = new Intent();
				intent02.setAction(PracticeFragment.action);
				getActivity().sendBroadcast(intent02);
				((HomeActivity) getActivity()).setRadioGroupClick(true);
				Api.isback = true;
				rl_loading.setVisibility(View.GONE);
				String mobile = PerferencesUtil.getinstance(getActivity()).getString("mobile", "");
				// No stored mobile number leads to a dialog that offers to bind one.
				if (TextUtils.isEmpty(mobile)) {
					showMessage("您还未绑定手机号，绑定手机号后可通过手机号找回密码", "去绑定", "以后再说", getActivity());
				}
				break;
			// A general failure path. The 2033 case also reuses it when parsing fails.
			case 1001:
				rl_loading.setVisibility(View.GONE);
				PromptManager.showToast(getActivity(), R.string.host_unknown, R.drawable.false_prompt);
				break;
			case 2033:
				rl_loading.setVisibility(View.GONE);
				String codeData = Api.data;
				try {
					// optInt returns 0 when "InviteCode" is absent. Malformed JSON throws, so the
					// catch sends 1001.
					int InviteCode = new JSONObject(codeData).optInt("InviteCode");
					Util.shareApp(InviteCode, getActivity());
				} catch (Exception e) {
					handler.sendEmptyMessage(1001);
				}
				break;
			// Opens login with flag 2 and request code 2, the same as tapping the login area.
			case 2036:
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
				break;
			// Opens purchase directly. The loading overlay is not touched here.
			case 2035:
				Intent intent1 = new Intent(getActivity(), PayActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_fragment, null);
		initView(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// Set here and first used in onResume, which runs after onCreateView, so it is ready
		// before the first image load.
		glideRequest = Glide.with(getActivity());
		return view;
	}

	private void initView(View view) {
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
		rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		rl_buy = (RelativeLayout) view.findViewById(R.id.rl_buy);
		rl_my_collect = (RelativeLayout) view.findViewById(R.id.rl_my_collect);
		rl_my_false = (RelativeLayout) view.findViewById(R.id.rl_my_false);
		rl_fxm = (RelativeLayout) view.findViewById(R.id.rl_fxm);
		tv_load = (TextView) view.findViewById(R.id.tv_load);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_loginname = (TextView) view.findViewById(R.id.tv_loginname);
		head = (ImageView) view.findViewById(R.id.head);

		ll_login.setOnClickListener(this);
		rl_my_false.setOnClickListener(this);
		rl_my_collect.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		rl_buy.setOnClickListener(this);
		rl_fxm.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我");
		isLogin = PerferencesUtil.getinstance(getActivity()).getBoolean("isLogin", false);
		if (isLogin) {
			isUserLogin();
		} else {
			// The default avatar goes through the same circle transform as a user avatar. The hint
			// text uses size 12, and isUserLogin sets the level text back to 18.
			glideRequest.load(R.drawable.login_default).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
					.transform(new GlideCircleTransform(getActivity())).placeholder(R.drawable.login_default)
					.error(R.drawable.login_default).into(head);
			tv_username.setText("未登录");
			tv_loginname.setText("点击此处登录，登录后可同步答题记录");
			tv_loginname.setTextSize(12);
		}
	}

	/**
	 * Fills the header for a logged-in user. The name falls back to "未登录", the level comes from
	 * QuestionUtils.getExperience, and a failed avatar load shows the default drawable.
	 */
	private void isUserLogin() {
		PerferencesUtil perferencesUtil = PerferencesUtil.getinstance(getActivity());
		userId = perferencesUtil.getString("userId", "");
		String username = perferencesUtil.getString("username", "未登录");
		tv_username.setText(username);
		tv_loginname.setText("等级:" + QuestionUtils.getExperience(getActivity()));
		tv_loginname.setTextSize(18);
		String image = perferencesUtil.getString("imageUrl", "");
		glideRequest.load(image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
				.transform(new GlideCircleTransform(getActivity())).placeholder(R.drawable.login_default)
				.error(R.drawable.login_default).into(head);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_login:
			if (isLogin) {
				// The specialty sync starts only when online, but the profile editor opens either
				// way.
				if (Util.isNetwork(getActivity())) {
					new SycSpecialtyTask(getActivity()).execute();
				}
				Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.rl_set:
			Intent intent = new Intent(getActivity(), SetActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_buy:
			Intent intent1 = new Intent(getActivity(), PayActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_fxm:
			if (isLogin) {
				// Sharing needs both a login and a network. The overlay stays visible until the
				// handler hides it.
				if (Util.isNetwork(getActivity())) {
					rl_loading.setVisibility(View.VISIBLE);
					SendData.startSent(Connect.GET_USER_CODE + userId, "", handler, 2032);
				} else {
					PromptManager.showToast(getActivity(), R.string.no_net, R.drawable.false_prompt);
				}
			} else {
				// Logged-out users get a dialog that reports back through the handler instead of
				// an immediate login.
				PromptManager.PromptDialog(getActivity(), "登录后才能分享给好友？", "立即登录", "稍后登录", handler, 3);
			}
			break;
		case R.id.rl_my_collect:
			// Util.isPay gates both lists. An empty list shows a toast instead of opening the
			// screen.
			if (Util.isPay(getActivity(), handler)) {
				if (BeanFactory.getInstance(FavoriteQuestionDao.class, getActivity()).getFavoriteQuestionCounts() > 0) {
					Intent intent4 = new Intent(getActivity(), MyCollectQuestionActivity.class);
					startActivity(intent4);
				} else {
					PromptManager.showToast(getActivity(), R.string.no_have_sct, R.drawable.false_prompt);
				}
			}
			break;
		case R.id.rl_my_false:
			if (Util.isPay(getActivity(), handler)) {
				if (0 != BeanFactory.getInstance(WrongQuestionDao.class, getActivity()).getWrongQuestionCounts()) {
					Intent intent5 = new Intent(getActivity(), MyWrongQuestionActivity.class);
					startActivity(intent5);
				} else {
					PromptManager.showToast(getActivity(), R.string.no_have_ct, R.drawable.false_prompt);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the share SDK before the switch, so share callbacks arrive whatever
		// the result code is.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any screen started for a result that
		// finishes with 2 triggers the sync.
		switch (resultCode) {
		case 2:
			// Tab switching and the back flag stay off until the handler gets 2042.
			Api.isback = false;
			((HomeActivity) getActivity()).setRadioGroupClick(false);
			// 开启同步异步任务
			SycDataTask task = new SycDataTask(getActivity(), handler, rl_loading, tv_load,
					Util.isNetwork(getActivity()));
			task.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我");
	}

	// show dialog message
	private void showMessage(String message, String oKMsg, String cacelMsg, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.message).setMessage(message).setCancelable(false)
				.setNegativeButton(cacelMsg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setPositiveButton(oKMsg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(context, EditEmailActivity.class);
						context.startActivity(intent);
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
}
