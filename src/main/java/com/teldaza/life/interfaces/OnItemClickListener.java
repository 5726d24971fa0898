/*
 * Click callback for list items that passes the clicked item's position together with its parent's
 * position.
 */
package com.teldaza.life.interfaces;

public interface OnItemClickListener {
	public void onItemClick(int position,int parentPos);
}
