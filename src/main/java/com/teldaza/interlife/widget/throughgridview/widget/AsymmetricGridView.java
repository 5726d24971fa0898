package com.teldaza.interlife.widget.throughgridview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A grid built on a ListView: each list row holds up to the requested number of items, side by
 * side, each as wide as its own view asks. Rows run alternately left to right and right to left,
 * so that consecutive items are always neighbours: the last item of a row sits right above the
 * first item of the next row. Its adapter is an {@link AsymmetricGridViewAdapter}.
 */
public class AsymmetricGridView extends ListView {

	private int requestedColumnCount = 1;

	public AsymmetricGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
	}

	public void setRequestedColumnCount(int requestedColumnCount) {
		this.requestedColumnCount = requestedColumnCount;
	}

	public int getRequestedColumnCount() {
		return requestedColumnCount;
	}
}
