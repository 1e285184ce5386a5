/*
 * Static helpers that show toasts, alert dialogs and custom-layout dialogs, and pass the user's
 * choice back to the caller as messages on a caller-supplied Handler. A custom dialog inflates a
 * layout, fills its texts and wraps it in a Dialog with the R.style.dialog theme that touching
 * outside does not close. Its click listeners then mostly send a fixed what code and dismiss.
 * Callers must match these codes in their handler: PromptDialog turns a flag into a code,
 * SelectPayDialog picks one of two codes by checkbox, and showSelectSubDialog rewrites the
 * caller's map before sending its code. The only shared state is the static progress dialog that
 * closeProgressDialog dismisses.
 */
package com.elmero.doctor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmero.doctor.R;
import com.elmero.doctor.api.Api;
import com.elmero.doctor.bean.Category;
import com.elmero.doctor.bean.CategoryGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromptManager {

	private static final boolean isShow = true;

	/**
	 * Shared progress dialog slot; it stays null until something assigns it, and
	 * closeProgressDialog only acts on it.
	 */
	private static ProgressDialog dialog = null;

	/**
	 * Dismisses only when a dialog exists and is on screen, so calling it with nothing showing is
	 * a no-op.
	 */
	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The positive button leaves the app for the system wireless settings; the negative button
	 * passes a null listener, so it only closes the alert.
	 */
	public static void showNoNetWork(final Context context) {

		new AlertDialog.Builder(context)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage("当前无网络")
				.setPositiveButton("网络设置",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Opens the wireless settings screen by its intent action.
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(intent);
							}
						})
				.setNegativeButton("我知道了", null).show();
	}

	/**
	 * 使用TOAST提示框
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 自定义带图片tOAST
	 * 
	 * @param context
	 * @param msgResId
	 * @param resId
	 */
	public static void showToast(Context context, int msgResId, int resId) {
		// Toast with a centered message from a string resource and an image before the text.
		Toast toast = Toast.makeText(context, msgResId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The cast expects the default toast view to be a LinearLayout; the image is inserted at
		// index 0 so it comes before the message text.
		LinearLayout toastView = (LinearLayout) toast.getView();

		ImageView imageCodeProject = new ImageView(context);

		imageCodeProject.setImageResource(resId);

		toastView.addView(imageCodeProject, 0);
		toast.show();

	}
	

	/**
	 * 自定义带图片tOAST
	 * 
	 * @param context
	 * @param msgRes
	 * @param resId
	 */
	public static void showToast(Context context, String msgRes, int resId) {
		// Same as the resource-id version, but the message is a literal string.
		Toast toast = Toast.makeText(context, msgRes, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) toast.getView();

		ImageView imageCodeProject = new ImageView(context);

		imageCodeProject.setImageResource(resId);

		toastView.addView(imageCodeProject, 0);
		toast.show();

	}
	

	/**
	 * 使用TOAST提示框
	 * 
	 * @param context
	 * @param msgResId
	 */
	public static void showToast(Context context, int msgResId) {
		Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
	}

	// 注册提示
	public static void Registonnect(final Activity activity, String message) {
		// Registration prompt: "later" only closes the alert, while "now" finishes the calling
		// activity so the user lands on whatever screen is beneath it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("注册提示").setMessage(message).setCancelable(false)
				.setNegativeButton("稍后登陆", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setPositiveButton("立即登陆", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.finish();
					}
				});
		AlertDialog alert = builder.create();
		// Touching outside closes the alert without running either button, so the activity is not
		// finished in that case.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	// 提示后关闭当前界面
	public static void promptNoQuestion(final Activity activity, String message) {
		// Single-button notice whose button always finishes the activity; the activity is captured
		// final so the listener can reach it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示").setMessage(message).setCancelable(false)
				.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	public static void promptLevel(Activity activity, String message) {

		// The toast uses its own layout, so only the text view with id tv_level_text is filled,
		// prefixed by a fixed congratulation phrase.
		View layout = activity.getLayoutInflater().inflate(
				R.layout.level_toast, null);

		TextView text = (TextView) layout.findViewById(R.id.tv_level_text);
		text.setText("恭喜您升级为:"+ message);

		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// Long duration and vertical centering distinguish this level-up toast from the short
		// default toasts above.
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same as the string showToast, except the toast stays up for the long duration.
	 */
	public static void showToastTest(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 提示对话框（单选择）
	 * 
	 * @param activity
	 * @param message
	 * @param yes
	 * @param no
	 * @param handler
	 * @param flag
	 */
	public static void PromptDialog(Activity activity, String message,
			String yes, String no, final Handler handler, final int flag) {

		// Two-button dialog: the "no" button only dismisses, and the "yes" button sends a code
		// picked from flag before dismissing.
		View diaView = View.inflate(activity, R.layout.prompt_dialog, null);
		TextView text_info = (TextView) diaView.findViewById(R.id.text_info);
		TextView tv_yes = (TextView) diaView.findViewById(R.id.tv_yes);
		tv_yes.setText(yes);
		TextView tv_no = (TextView) diaView.findViewById(R.id.tv_no);
		tv_no.setText(no);

		text_info.setText(message);

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		tv_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		tv_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 按flag向handler发送对应的消息
				if (flag == 1) {
					handler.sendEmptyMessage(2022);
				} else if (flag == 2) {
					handler.sendEmptyMessage(2035);
				} else if (flag == 3) {
					handler.sendEmptyMessage(2036);
				}else if (flag == 2057) {
					handler.sendEmptyMessage(2057);
				} else if (flag == 6) {
					handler.sendEmptyMessage(2041);							
				} else if (flag == 7) {
					handler.sendEmptyMessage(2049);					
				} else if (flag == 9) {
					handler.sendEmptyMessage(2054);			
				} else if (flag == 2560) {
					handler.sendEmptyMessage(2560);
				} else if (flag == 2561) {
					handler.sendEmptyMessage(2561);
				} else if (flag == 2563) {
					handler.sendEmptyMessage(2563);
				}

				dialog.dismiss();
			}
		});

	}

	/**
	 * 提示对话框(疯狂秒)
	 * 
	 * @param activity
	 * @param handler
	 */
	public static void PromptFXMDialog(Activity activity, final Handler handler) {

		View diaView = View.inflate(activity, R.layout.prompt_fxm_dialog, null);

		TextView tv_yes = (TextView) diaView.findViewById(R.id.tv_yes);

		TextView tv_no = (TextView) diaView.findViewById(R.id.tv_no);

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		tv_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		tv_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends the same code as PromptDialog with flag 9, so one handler case serves both
				// dialogs.
				handler.sendEmptyMessage(2054);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 选择支付方式对话框
	 * 
	 * @param activity
	 * @param handler
	 */
	public static void SelectPayDialog(Activity activity, final Handler handler) {

		// Payment chooser: two checkboxes act as a pair, and the OK button reports which one is
		// checked.
		View diaView = View.inflate(activity, R.layout.select_pay_dialog, null);

		final CheckBox cb_zfb = (CheckBox) diaView.findViewById(R.id.cb_zfb);
		final CheckBox cb_wx = (CheckBox) diaView.findViewById(R.id.cb_wx);
		Button bt_select_cancel = (Button) diaView
				.findViewById(R.id.bt_select_cancel);
		Button bt_select_ok = (Button) diaView.findViewById(R.id.bt_select_ok);
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Keeps the pair opposite. Checking cb_zfb unchecks cb_wx, and cb_wx's listener then sets
		// cb_zfb to true, which it already is, so the chain stops. Unchecking either box checks
		// the other, so once the user touches one, exactly one stays checked.
		cb_zfb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cb_wx.setChecked(false);
				} else {
					cb_wx.setChecked(true);
				}

			}
		});
		cb_wx.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cb_zfb.setChecked(false);
				} else {
					cb_zfb.setChecked(true);
				}

			}
		});

		bt_select_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		bt_select_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// cb_zfb wins if both read checked; if the layout starts with neither checked and
				// the user touches neither, OK sends nothing and just closes.
				if (cb_zfb.isChecked()) {
					handler.sendEmptyMessage(2045);
				} else if (cb_wx.isChecked()) {
					handler.sendEmptyMessage(2046);
				}
				dialog.dismiss();
			}
		});

	}

	/**
	 * 注册流程通用对话框
	 */
	public static void RegistDialog(Context activity, String message,
			String title, String btName, final int flag, final Handler handler) {

		// Registration-flow dialog with a caller-set title, message and button label; what the
		// single button does depends entirely on flag.
		View diaView = View.inflate(activity, R.layout.regist_dialog, null);
		TextView text_info = (TextView) diaView.findViewById(R.id.text_info);
		TextView tv_yes = (TextView) diaView.findViewById(R.id.tv_yes_prompt);

		TextView tv_title_prompt = (TextView) diaView
				.findViewById(R.id.tv_title_prompt);
		tv_title_prompt.setText(title);
		tv_yes.setText(btName);

		text_info.setText(message);

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		tv_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flags 0 and 3 only dismiss, 1 sends 3 and 2 sends 4. Flag 2560 sends its code
				// before dismissing, and any other flag leaves the dialog open because the button
				// does nothing.
				switch (flag) {
				case 0:
					dialog.dismiss();
					break;
				case 1:
					dialog.dismiss();
					handler.sendEmptyMessage(3);
					break;
				case 2:
					dialog.dismiss();
					handler.sendEmptyMessage(4);
					break;
				case 3:
					dialog.dismiss();
					break;
				case 2560:
					handler.sendEmptyMessage(2560);
					dialog.dismiss();
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * 缴费通用对话框
	 */
	public static void PayDialog(Context context, String message, String title,
			String btName) {

		// Reuses the registration dialog layout and ids, so it looks the same as RegistDialog but
		// attaches no action to the button.
		View diaView = View.inflate(context, R.layout.regist_dialog, null);
		TextView text_info = (TextView) diaView.findViewById(R.id.text_info);
		TextView tv_yes = (TextView) diaView.findViewById(R.id.tv_yes_prompt);

		TextView tv_title_prompt = (TextView) diaView
				.findViewById(R.id.tv_title_prompt);
		tv_title_prompt.setText(title);
		tv_yes.setText(btName);

		text_info.setText(message);

		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		tv_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	/**
	 * 激活码对话框
	 * 
	 * @param context
	 * @param username
	 * @param handler
	 * @param rl_loading
	 * @param tv_load
	 */

	public static void activationDialog(final Context context,
			String username, final Handler handler,
			final RelativeLayout rl_loading, final TextView tv_load) {
		// Activation-code entry: shows the user name, and on OK either starts activation through
		// the handler or warns that the code is empty.
		View diaView = View.inflate(context, R.layout.activation_code_dialog,
				null);
		TextView tv_user = (TextView) diaView.findViewById(R.id.tv_user);
		Button bt_select_ok = (Button) diaView.findViewById(R.id.bt_select_ok);
		Button bt_select_cancel = (Button) diaView
				.findViewById(R.id.bt_select_cancel);
		final EditText et_activation_code = (EditText) diaView
				.findViewById(R.id.et_activation_code);
		tv_user.setText(username);

		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		bt_select_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard first, because the dialog is dismissed below and the
				// keyboard would otherwise stay attached to the window.
				closeKeybord(et_activation_code, context); // 隐藏键盘
				String et_activation = et_activation_code.getText().toString()
						.trim();
				// Surrounding spaces are trimmed first, so input of only spaces counts as empty
				// and gets the toast instead of a message.
				if (!TextUtils.isEmpty(et_activation)) {
					// A plain obtained message carries what 0, so the handler must detect
					// activation by the "code" string in the bundle. The caller's loading overlay
					// is shown before sending so it is visible while activation runs.
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("code", et_activation);
					msg.setData(data);
					rl_loading.setVisibility(View.VISIBLE);
					tv_load.setText("正在激活，请稍等...");
					handler.sendMessage(msg);
				} else {
					Toast toast = Toast.makeText(context, "激活码为空",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 10);
					toast.show();
				}

				// The dialog closes in both branches, so after an empty entry the user has to
				// reopen it to try again.
				dialog.dismiss();
			}
		});

		bt_select_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	// 关闭键盘
	public static void closeKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden through the edit text's window token, so the edit text must still
		// be attached to a window when this runs.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 选择二级标签
	 * 
	 * @param activity
	 * @param checkboxs
	 * @param checkContentsMap
	 * @param handler
	 */
	public static void showSelectSubDialog(Activity activity, final List<CheckBox> checkboxs, final Map<String, String> checkContentsMap,
			final Handler handler) {
		// checkboxs is caller-owned and rebuilt here, and content grows beside it. Index i in one
		// always matches index i in the other, and the OK handler relies on that.
		checkboxs.clear();
		final List<Category> content = new ArrayList<>();
		LinearLayout dialogView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.select_sub_dialog, null);
		LinearLayout ll_sub_content = (LinearLayout) dialogView.findViewById(R.id.ll_sub_content);
		
		// Each group from Api.category gets a one-pixel separator line, a title and one row per
		// category.
		for(CategoryGroup categoryGroup : Api.category){
			TextView text = new TextView(activity);
			text.setText(categoryGroup.getName());
			text.setTextSize(15);
			text.setGravity(Gravity.CENTER_VERTICAL);

			TextView textbg = new TextView(activity);
			textbg.setBackgroundResource(R.color.line_bg);
			textbg.setHeight(1);

			// Separator and title go to indexes 0 and 1, with the group's rows at 2 onward. The
			// next group is inserted again at the top, so groups A then B show as B above A, while
			// rows within a group keep their order.
			ll_sub_content.addView(textbg, 0);
			ll_sub_content.addView(text, 1);
			List<Category> categorys = categoryGroup.getCategroys();
			for (int i = 0; i < categorys.size(); i++) {
				RelativeLayout  sub_item = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.select_sub_item, null);
				CheckBox cb_sub_choose = (CheckBox) sub_item.findViewById(R.id.cb_sub_choose);
				// A category is checked when its id is a key of the map.
				for (String key : checkContentsMap.keySet()) {
					if (categorys.get(i).getId().equals(key)) {
						cb_sub_choose.setChecked(true);
					}
				}
				checkboxs.add(cb_sub_choose);
				// Only id and name are copied into a fresh Category, which is all the OK handler
				// puts into the map.
				Category category = new Category();
				category.setId(categorys.get(i).getId());
				category.setName(categorys.get(i).getName());
				content.add(category);
				TextView tv_select_sub_name = (TextView) sub_item.findViewById(R.id.tv_select_sub_name);
				tv_select_sub_name.setText(categorys.get(i).getName());
				ll_sub_content.addView(sub_item, i + 2);

			}
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button bt_select_ok = (Button) dialogView.findViewById(R.id.bt_select_ok); 
		
		bt_select_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The map is rebuilt from the checkboxes rather than patched. With three boxes and
				// only the second checked, it ends with the single entry for content's second id
				// and name, and unchecked ids are dropped.
				checkContentsMap.clear();
				for(int i = 0; i < checkboxs.size(); i++){
					if(checkboxs.get(i).isChecked()){
						checkContentsMap.put(content.get(i).getId(), content.get(i).getName());
					}
				}
				dialog.dismiss();
				// The handler gets 2028 only after the map is refilled, so it can read the new
				// selection when it handles the message.
				handler.sendEmptyMessage(2028);
			}
		});
	}

}
