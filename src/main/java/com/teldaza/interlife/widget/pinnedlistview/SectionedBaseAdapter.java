package com.teldaza.interlife.widget.pinnedlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter made of sections: each section is one header row followed by its item rows, all
 * laid out one after another in a flat list. Subclasses answer per section and per position
 * inside a section.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0, sections = getSectionCount(); section < sections; section++) {
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		int positionInSection = getPositionInSectionForPosition(position);
		return positionInSection < 0 ? null : getItem(section, positionInSection);
	}

	@Override
	public long getItemId(int position) {
		int section = getSectionForPosition(position);
		int positionInSection = getPositionInSectionForPosition(position);
		return positionInSection < 0 ? -1 : getItemId(section, positionInSection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int positionInSection = getPositionInSectionForPosition(position);
		if (positionInSection < 0)
			return getSectionHeaderView(section, convertView, parent);
		return getItemView(section, positionInSection, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	/**
	 * Whether the row at this flat position is the header of its section.
	 */
	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}

	/**
	 * The section that holds the row at this flat position.
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int section = 0, sections = getSectionCount(); section < sections; section++) {
			int end = start + getCountForSection(section) + 1;
			if (position < end)
				return section;
			start = end;
		}
		return -1;
	}

	/**
	 * The position inside its section of the row at this flat position; -1 for a section header.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int section = 0, sections = getSectionCount(); section < sections; section++) {
			int end = start + getCountForSection(section) + 1;
			if (position < end)
				return position - start - 1;
			start = end;
		}
		return -1;
	}
}
