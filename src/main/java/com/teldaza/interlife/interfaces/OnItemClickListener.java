/*
 * Callback reporting a position together with a view id to an implementer.
 */
package com.teldaza.interlife.interfaces;

public interface OnItemClickListener {
	void onItemClick(int position, int viewId);
}
