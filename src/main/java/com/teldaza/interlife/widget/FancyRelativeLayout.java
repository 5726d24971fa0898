/*
 * Replaces the flat background colour with a GradientDrawable of that colour whose corners are
 * rounded.
 */
package com.teldaza.interlife.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background colour, set from code, is drawn with rounded corners.
 */
public class FancyRelativeLayout extends RelativeLayout {

	private static final float CORNER_RADIUS_DP = 4;

	public FancyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundColor(int color) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		// The 4 dp radius is turned into pixels with the screen density, for example 8 px at
		// density 2. A new drawable is made on each call.
		bg.setCornerRadius(CORNER_RADIUS_DP * getResources().getDisplayMetrics().density);
		setBackgroundDrawable(bg);
	}
}
