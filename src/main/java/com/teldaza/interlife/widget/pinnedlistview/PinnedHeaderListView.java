/*
 * After the rows are drawn, draws a copy of the current section's header at the top of the list.
 * The adapter maps the first visible row to its section and builds the header view. The header
 * view is kept between frames and measured again only when the adapter returns a new view, the
 * section changes, or the view asks for layout. setAdapter clears that cache, and a list without a
 * SectionedBaseAdapter draws nothing extra.
 */
package com.teldaza.interlife.widget.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a {@link SectionedBaseAdapter} that keeps the header of the section at the top of
 * the list drawn over the rows while that section scrolls by; the next header pushes it up.
 */
public class PinnedHeaderListView extends ListView {

	private SectionedBaseAdapter mAdapter;
	private View mPinnedHeader;
	private int mPinnedSection = -1;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		mPinnedHeader = null;
		mPinnedSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0)
			return;
		// ListView positions count added list header views, so those are taken away to get the
		// adapter position. While a list header view is first, the result is negative and nothing
		// is pinned.
		int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
		if (firstPosition < 0 || firstPosition >= mAdapter.getCount())
			return;
		int section = mAdapter.getSectionForPosition(firstPosition);
		if (section < 0)
			return;
		// A header that is itself the first row and fully shown needs no copy over it.
		if (mAdapter.isSectionHeader(firstPosition) && getChildAt(0).getTop() >= getPaddingTop())
			return;
		// The cached view is passed as convertView so the adapter can reuse it.
		View header = mAdapter.getSectionHeaderView(section, mPinnedHeader, this);
		if (header != mPinnedHeader || section != mPinnedSection || header.isLayoutRequested())
			measureHeader(header);
		mPinnedHeader = header;
		mPinnedSection = section;

		int headerHeight = header.getMeasuredHeight();
		// Looks for the next section header among the visible rows. If its top is closer than one
		// header height, the pinned copy moves up by the overlap: with a height of 40 and the next
		// header at 25, the offset is -15.
		int offset = 0;
		for (int i = 1, count = getChildCount(); i < count; i++) {
			int position = firstPosition + i;
			if (position >= mAdapter.getCount())
				break;
			if (mAdapter.isSectionHeader(position)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < headerHeight)
					offset = top - headerHeight;
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		// Clipping to the header's size keeps its drawing inside its own box.
		canvas.clipRect(0, 0, header.getMeasuredWidth(), headerHeight);
		header.draw(canvas);
		canvas.restore();
	}

	private void measureHeader(View header) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// A fixed height from the header's layout params is used exactly; otherwise the header
		// takes its natural height.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// The header is laid out at the origin, and dispatchDraw translates the canvas to place
		// it.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}
}
