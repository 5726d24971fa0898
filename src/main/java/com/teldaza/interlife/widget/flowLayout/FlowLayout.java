package com.teldaza.interlife.widget.flowLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flowing layout of {@link com.teldaza.interlife.widget.FlowLayout}, under the name the test
 * screens use.
 */
public class FlowLayout extends com.teldaza.interlife.widget.FlowLayout {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
