/*
 * Turns horizontal swipes into question navigation for subclasses. onCreate builds a gesture
 * detector, and dispatchTouchEvent feeds it every touch before the views get it. When a fling is
 * recognised, the callback calls the subclass hooks. The shared Api.isfling flag links the two
 * steps: onFling sets it, and it is cleared only after the views have received the touch that ends
 * the gesture.
 */
package com.elmero.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elmero.doctor.api.Api;

/**
 * Base of the question screens: a horizontal fling anywhere on the screen moves to the next
 * (right to left) or the previous (left to right) question. While the fling's touch is being
 * delivered, Api.isfling is true and the option rows are not clickable, so the finger lifting off
 * an option does not also answer it; both are reset once the touch ends.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Created in onCreate; dispatchTouchEvent needs it to be set before the first touch arrives.
	 */
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The detector can report a fling without its starting event; such a fling is
				// ignored and left to the views.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// The minimum swipe is 50 density-independent pixels. With density 2.0 that is 100
				// px, so dx = -150 with dy = 40 goes to the next question, while dx = 80 is
				// ignored.
				float minDistance = 50 * getResources().getDisplayMetrics().density;
				// A swipe counts only when it is mostly horizontal, that is when |dx| is at least
				// |dy|.
				if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
					return false;
				}
				// The flag is set and the rows made unclickable before the hook runs, so the
				// question changes while taps are blocked.
				Api.isfling = true;
				isOnclickFalse();
				// A negative dx means the finger moved from right to left.
				if (dx < 0) {
					shownext();
				} else {
					showpre();
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the event first, so a fling (recognised on ACTION_UP) has switched
		// the question and blocked the option rows before the views get the same ACTION_UP.
		gestureDetector.onTouchEvent(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		// Both are reset only after super has delivered ACTION_UP or ACTION_CANCEL, so the views
		// see that event while the rows are still unclickable.
		if (Api.isfling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			Api.isfling = false;
			isOnclickTrue();
		}
		return handled;
	}

	/** 上一题 (left-to-right fling) */
	public abstract void showpre();

	/** 下一题 (right-to-left fling) */
	public abstract void shownext();

	/** Makes the current question's option rows unclickable. */
	public abstract void isOnclickFalse();

	/** Makes the current question's option rows clickable again. */
	public abstract void isOnclickTrue();
}
