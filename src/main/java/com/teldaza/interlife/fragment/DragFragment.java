/*
 * Lets the user resize primaryContainer inside main_lin by dragging the handle mHold, while
 * secondContainer takes the remaining space by layout weight. Subclasses must assign all four
 * views before calling DragListener, which routes the handle's touches into onTouch. A press
 * stores where the pointer sits relative to the pane's height, each move turns the pointer
 * position back into a height, and setPrimaryContentHeight clamps and applies it.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

@SuppressLint("ClickableViewAccessibility")
public abstract class DragFragment extends BaseTestFragment implements
		View.OnTouchListener {

	protected LinearLayout main_lin;
	protected View primaryContainer;
	protected View secondContainer;
	protected View mHold;

	private static final int MAXIMIZED_VIEW_BOTTOM_DIP = 250;
	private static final int MAXIMIZED_VIEW_TOP_DIP = 300;

	private boolean mDragging;
	private float mPointerOffset;

	protected void DragListener() {
		mHold.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean handled = false;
		if (v == mHold) {
			float rawY = 0;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mDragging = true;
				// Example: a pointer at raw Y 500 over a 420 px pane gives offset 80, so a later
				// move to 560 asks for height 480 and the pane edge keeps its distance from the
				// finger.
				mPointerOffset = event.getRawY()
						- primaryContainer.getMeasuredHeight();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				rawY = event.getRawY();

				// Moves whose raw Y is 300 or less are ignored, so the pane cannot be dragged that
				// close to the screen top.
				if (mDragging && rawY > MAXIMIZED_VIEW_TOP_DIP) {
					setPrimaryContentHeight((int) (rawY - mPointerOffset));
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mDragging = false;
			}
			// every touch on the drag handle is consumed
			handled = true;
		}

		return handled;
	}

	private boolean setPrimaryContentHeight(int height) {
		boolean canMove = false;
		int newHeight = height;
		newHeight = Math.max(0, newHeight);
		// Keeps at least 250 px of main_lin for the second pane: with main_lin at 1000 px, a
		// request of 900 becomes 750.
		newHeight = Math.min(newHeight, main_lin.getMeasuredHeight()
				- MAXIMIZED_VIEW_BOTTOM_DIP);

		LinearLayout.LayoutParams primaryContentParams = (LinearLayout.LayoutParams) primaryContainer
				.getLayoutParams();

		// A second pane measured as collapsed blocks any growth of the primary one, but shrinking
		// is still allowed.
		if ((secondContainer.getMeasuredHeight() < 1)
				&& (newHeight > primaryContentParams.height)) {
			canMove = false;
		} else {
			if (newHeight >= 0) {
				primaryContentParams.height = newHeight;
				primaryContentParams.weight = 0;
			}
			unMinimizeSecondaryContent();
			primaryContainer.setLayoutParams(primaryContentParams);
			canMove = true;
		}
		return canMove;

	}

	private void unMinimizeSecondaryContent() {
		LinearLayout.LayoutParams secondaryContentParams = (LinearLayout.LayoutParams) secondContainer
				.getLayoutParams();
		// Weight 1 lets the second pane take whatever height the fixed-height primary pane leaves.
		secondaryContentParams.weight = 1;
		secondContainer.setLayoutParams(secondaryContentParams);

	}
}
