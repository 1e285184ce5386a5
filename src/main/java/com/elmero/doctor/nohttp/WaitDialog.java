/*
 * Spinner progress dialog without a title bar that shows the given text as its message and cannot
 * be dismissed by touching outside it.
 */
package com.elmero.doctor.nohttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class WaitDialog extends ProgressDialog {

    public WaitDialog(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//除去默认的提示框title
        setCanceledOnTouchOutside(false);//不可以通过点外面消失掉
        setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        setMessage(title);//设置描述
    }
}
