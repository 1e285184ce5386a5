/*
 * Draws the pie in onDraw from three fields that are set separately; each setter only stores its
 * value and invalidates, so they may be called in any order. The drawing uses only as many slices
 * as all three values allow.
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
 * A pie chart: setDataCount, setColor and setData give the slices (data[i] drawn in color[i]),
 * each slice's angle being its share of the sum. With a sum of zero only a grey empty disc is
 * drawn.
 */
public class PieChartView extends View {

	private int dataCount;
	private int[] colors = new int[0];
	private float[] data = new float[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
		invalidate();
	}

	public void setColor(int[] colors) {
		this.colors = colors;
		invalidate();
	}

	public void setData(float[] data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The drawing area is the view minus its padding.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		// Centres a square of side size in the padded area; e.g. w 300 and h 200 give size 200 and
		// left = paddingLeft + 50.
		float left = getPaddingLeft() + (w - size) / 2;
		float top = getPaddingTop() + (h - size) / 2;
		oval.set(left, top, left + size, top + size);

		// n is the smallest of dataCount, data.length and colors.length, so arrays of different
		// lengths never index out of range; the extra entries are ignored.
		int n = Math.min(dataCount, Math.min(data.length, colors.length));
		float sum = 0;
		for (int i = 0; i < n; i++) {
			// Zero and negative values are left out of the sum and skipped below, so they get no
			// slice.
			if (data[i] > 0) {
				sum += data[i];
			}
		}
		if (sum <= 0) {
			paint.setColor(Color.LTGRAY);
			canvas.drawOval(oval, paint);
			return;
		}
		// -90 degrees is twelve o'clock and arcs run clockwise; e.g. data {1, 3} gives sweeps of
		// 90 and 270, the second starting at three o'clock.
		float start = -90;
		for (int i = 0; i < n; i++) {
			if (data[i] <= 0) {
				continue;
			}
			float sweep = data[i] / sum * 360;
			paint.setColor(colors[i]);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
