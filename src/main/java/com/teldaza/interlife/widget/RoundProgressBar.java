/*
 * Draws a grey full ring, then a blue arc over it whose sweep is the progress share of 360
 * degrees. The ring width is 5 dp, turned into pixels once in the constructor, and setProgress
 * redraws.
 */
package com.teldaza.interlife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private static final float RING_WIDTH_DP = 5;

	private int progress;
	private int roundColor = 0xffdddddd;
	private int roundProgressColor = Color.rgb(0x33, 0x99, 0xff);
	private float roundWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundWidth = RING_WIDTH_DP * getResources().getDisplayMetrics().density;
	}

	public void setProgress(int progress) {
		// The value is stored as given, and invalidate schedules onDraw to show it.
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// The ring width is taken off so that the stroke, centred on the circle, stays inside the
		// shorter padded side. For example, 100 px with a 10 px ring gives a radius of 45.
		float radius = (size - roundWidth) / 2;
		if (radius <= 0)
			return;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees is the top of the circle, and progress 25 sweeps 360 * 25 / 100 = 90 degrees
		// clockwise.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
