/*
 * A view that holds a progress value clamped to 0..max and repaints it as a grey ring, a coloured
 * arc running clockwise from the top, and a centred percentage label.
 */
package com.elmero.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环随进度（0-100）画上彩色圆弧，中间显示百分比。
 */
public class RoundProgressBar extends View {

	private int max = 100;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The getter and the setter share the instance lock, and setProgress uses postInvalidate, so
	 * progress may be set from a worker thread.
	 */
	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Clamps to 0..max; e.g. 130 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring's thickness follows the width alone: a square view 240 px wide gets a 20 px
		// stroke and a radius of 100.
		float ringWidth = getWidth() / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.rgb(0x2E, 0x8B, 0xC0));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(radius / 2);
		// Integer arithmetic: progress 37 with max 100 prints 37%, and fractions are cut off.
		String text = progress * 100 / max + "%";
		// Moving the baseline down by a third of the text size roughly centres the digits
		// vertically on cy.
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
	}
}
