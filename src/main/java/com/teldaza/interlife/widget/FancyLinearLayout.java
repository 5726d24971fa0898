package com.teldaza.interlife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout the reply rows use as their comment area.
 */
public class FancyLinearLayout extends LinearLayout {

	public FancyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
