package com.teldaza.interlife.widget.throughgridview.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Adapter of an {@link AsymmetricGridView}. Subclasses make the view of one item in
 * {@link #getActualView}; this adapter gathers them into the rows of the grid, the item views
 * keeping the widths they set. {@link #getItem(int)} and the position given to getActualView
 * count items, not rows.
 */
public abstract class AsymmetricGridViewAdapter<T> extends ArrayAdapter<T> {

	protected Context context;
	private AsymmetricGridView listView;

	public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<T> items) {
		super(context, 0, items);
		this.context = context;
		this.listView = listView;
	}

	/**
	 * The view of the item at this position.
	 */
	public abstract View getActualView(int position, View convertView, ViewGroup parent);

	/**
	 * Lays the items out in rows again, after the items or the column count changed.
	 */
	public void recalculateItemsPerRow() {
		notifyDataSetChanged();
	}

	private int getColumnCount() {
		return Math.max(1, listView.getRequestedColumnCount());
	}

	/**
	 * The number of rows.
	 */
	@Override
	public int getCount() {
		int columns = getColumnCount();
		return (super.getCount() + columns - 1) / columns;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int columns = getColumnCount();
		LinearLayout row;
		View[] oldItems;
		if (convertView instanceof LinearLayout && convertView.getTag() instanceof View[]) {
			row = (LinearLayout) convertView;
			oldItems = (View[]) row.getTag();
			row.removeAllViews();
		} else {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			oldItems = new View[0];
		}
		int first = position * columns;
		int count = Math.min(columns, super.getCount() - first);
		View[] items = new View[count];
		for (int i = 0; i < count; i++) {
			items[i] = getActualView(first + i, i < oldItems.length ? oldItems[i] : null, row);
		}
		row.setTag(items);
		// Even rows (the 2nd, 4th, ...) run right to left and keep to the right edge.
		boolean reversed = position % 2 == 1;
		row.setGravity(reversed ? Gravity.RIGHT : Gravity.LEFT);
		for (int i = 0; i < count; i++) {
			row.addView(items[reversed ? count - 1 - i : i]);
		}
		return row;
	}
}
