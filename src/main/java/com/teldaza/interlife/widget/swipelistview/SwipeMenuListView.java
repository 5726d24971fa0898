/*
 * Wraps every adapter row in a MenuRow that holds the adapter's view, with a menu of image buttons
 * laid out past its right edge, and slides the row sideways to bring the menu in. A press records
 * the row under the finger and closes any other open row. A sideways move beyond the touch slop
 * turns the gesture into a swipe, which is taken over in onInterceptTouchEvent or onTouchEvent and
 * scrolls that row. On release the row snaps open or shut. A tap on a menu item closes the row and
 * calls the listener.
 */
package com.teldaza.interlife.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.teldaza.interlife.widget.xlistview.XListView;

import java.util.List;

/**
 * An {@link XListView} whose rows slide left under the finger to show a menu made by the
 * {@link SwipeMenuCreator}. Sliding more than half the menu width leaves the menu open; a tap
 * on one of its items closes it and reports the row's position in the adapter and the item's
 * index in the menu.
 */
public class SwipeMenuListView extends XListView {

	/**
	 * Gesture state: TOUCH_SWIPE from the moment a swipe starts until the finger lifts or the
	 * gesture is cancelled; every press resets it to TOUCH_NONE.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * Pixels a finger must move sideways before a swipe starts, so small jitters still count as
	 * taps or scrolls.
	 */
	private int mTouchSlop;
	private int mTouchState = TOUCH_NONE;
	private float mDownX;
	private float mDownY;
	/**
	 * Scroll offset of the touched row at the press, so dragging an already open row starts from
	 * where it is: open at 200, a move 50 px right gives 150.
	 */
	private int mDownOffset;
	/**
	 * Row under the current gesture; null when the press missed a row or hit one with an empty
	 * menu, which makes isSwipeStart return false.
	 */
	private MenuRow mTouchRow;
	/**
	 * Row left open by the last swipe; a press anywhere else closes it.
	 */
	private MenuRow mOpenRow;

	public interface OnMenuItemClickListener {
		/**
		 * @param position position of the row in the adapter
		 * @param menu the menu of that row
		 * @param index index of the tapped item in the menu
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null passes through unwrapped; any other adapter is wrapped so that each row comes back
		// as a MenuRow.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// The list sees the press here before its children do, so touchDown runs even when a child
		// of a row takes the touch.
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isSwipeStart(ev)) {
				mTouchState = TOUCH_SWIPE;
				// Returning true takes the rest of the gesture from the child that had it; later
				// moves arrive in onTouchEvent with the state already TOUCH_SWIPE.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Reached when no child held the touch and the list itself got the moves.
			if (mTouchState == TOUCH_NONE && isSwipeStart(ev)) {
				mTouchState = TOUCH_SWIPE;
				// The list forgets the press, so the swipe is no item click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mTouchState == TOUCH_SWIPE) {
				// A finger moving left makes ev.getX() - mDownX negative, so the offset grows:
				// from 0, a move from x 300 to 220 gives 80. slideTo clamps the result to the
				// range 0 to the menu width.
				mTouchRow.slideTo(mDownOffset - (int) (ev.getX() - mDownX));
				// Not handing the move to the list keeps it from scrolling or pulling its header
				// or footer during a swipe.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			MenuRow row = mTouchRow;
			boolean swiped = mTouchState == TOUCH_SWIPE;
			mTouchState = TOUCH_NONE;
			mTouchRow = null;
			if (swiped) {
				// Half the menu width decides: with a 200 px menu, an offset of 120 opens (240 >
				// 200), and 100 closes (200 is not greater).
				if (row.getOffset() * 2 > row.getMenuWidth()) {
					row.open();
					mOpenRow = row;
				} else {
					row.close();
					if (mOpenRow == row)
						mOpenRow = null;
				}
				// The release of a swipe is consumed and not handed to the list.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mTouchState = TOUCH_NONE;
		mTouchRow = null;
		// Positions include the list's header; children that are not MenuRows, such as the header
		// and footer, and rows with an empty menu get no swipe.
		int position = pointToPosition((int) mDownX, (int) mDownY);
		if (position != INVALID_POSITION) {
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof MenuRow && ((MenuRow) child).getMenuWidth() > 0)
				mTouchRow = (MenuRow) child;
		}
		// Pressing the open row itself keeps it open, so it can be dragged shut.
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			mOpenRow.close();
			mOpenRow = null;
		}
		mDownOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
	}

	private boolean isSwipeStart(MotionEvent ev) {
		if (mTouchRow == null)
			return false;
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// Vertical scrolling keeps working because a swipe needs more sideways than vertical
		// movement: dx 20 with dy 30 is no swipe.
		return dx > mTouchSlop && dx > dy;
	}

	/**
	 * One row: the adapter's view with the menu laid out right of it, brought in by scrolling
	 * the row left.
	 */
	private class MenuRow extends ViewGroup {

		private View mContentView;
		private LinearLayout mMenuView;
		private SwipeMenu mMenu;
		/**
		 * Creator this menu was built with; the row rebuilds its menu only after setMenuCreator
		 * has changed it.
		 */
		private SwipeMenuCreator mCreator;
		/**
		 * Position of the current binding, read when a menu item is tapped.
		 */
		private int mPosition;
		/**
		 * Sum of the item widths, and also the largest scroll offset.
		 */
		private int mMenuWidth;

		MenuRow(Context context) {
			super(context);
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(mMenuView);
		}

		View getContentView() {
			return mContentView;
		}

		/**
		 * The content goes at index 0 so the menu stays the second child. Its width is always
		 * MATCH_PARENT, and its height is taken from the content's own params.
		 */
		void setContentView(View content) {
			if (mContentView != null)
				removeView(mContentView);
			mContentView = content;
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			addView(content, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
		}

		void bindMenu(int position) {
			mPosition = position;
			// A recycled row may have been left open, so it comes back closed.
			close();
			// The menu does not depend on position: once built, it is reused for every later
			// position until the creator changes.
			if (mMenu != null && mCreator == mMenuCreator)
				return;
			mCreator = mMenuCreator;
			mMenu = new SwipeMenu();
			// With no creator the menu stays empty and its width 0, so the row cannot be swiped.
			if (mMenuCreator != null)
				mMenuCreator.create(mMenu);
			mMenuView.removeAllViews();
			mMenuWidth = 0;
			List<SwipeMenuItem> items = mMenu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView itemView = new ImageView(getContext());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				itemView.setBackgroundDrawable(item.getBackground());
				if (item.getIcon() != 0)
					itemView.setImageResource(item.getIcon());
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// mPosition is read at tap time, so a recycled row reports the position it
						// is bound to now.
						close();
						if (mOpenRow == MenuRow.this)
							mOpenRow = null;
						if (mOnMenuItemClickListener != null)
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
					}
				});
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						ViewGroup.LayoutParams.MATCH_PARENT));
				mMenuWidth += item.getWidth();
			}
			requestLayout();
		}

		int getMenuWidth() {
			return mMenuWidth;
		}

		int getOffset() {
			return getScrollX();
		}

		void slideTo(int offset) {
			scrollTo(Math.max(0, Math.min(offset, mMenuWidth)), 0);
		}

		void open() {
			slideTo(mMenuWidth);
		}

		void close() {
			slideTo(0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// setContentView must have run first. The row takes the content's size, and the menu
			// is measured to exactly its total width and the content's height.
			measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
			int width = mContentView.getMeasuredWidth();
			int height = mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = mContentView.getMeasuredWidth();
			int height = mContentView.getMeasuredHeight();
			mContentView.layout(0, 0, width, height);
			// The menu starts at the row's right edge, outside its bounds, and comes into view as
			// scrollX grows up to mMenuWidth.
			mMenuView.layout(width, 0, width + mMenuWidth, height);
		}
	}

	/**
	 * Hands every row of the given adapter to the list inside a {@link MenuRow}.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				// The row's old content is offered to the wrapped adapter for reuse; if a
				// different view comes back, it replaces the old one.
				View content = mAdapter.getView(position, row.getContentView(), parent);
				if (content != row.getContentView())
					row.setContentView(content);
			} else {
				row = new MenuRow(getContext());
				row.setContentView(mAdapter.getView(position, null, parent));
			}
			// Bound on every call, so the position and the closed state match the row's new use.
			row.bindMenu(position);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
