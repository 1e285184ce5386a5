/*
 * An EditText whose only addition is setShakeAnimation, which plays a short sideways shake when
 * called; both constructors pass straight to the parent.
 */
package com.elmero.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入框：输入不合规时左右晃动提示。
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 晃动动画
	 */
	public void setShakeAnimation() {
		// CycleInterpolator(5) over 1000 ms swings the view between -10 and +10 px five times, one
		// full cycle every 200 ms, and it ends back at its start.
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
