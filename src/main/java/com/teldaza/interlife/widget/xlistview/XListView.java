package com.teldaza.interlife.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.interlife.R;

/**
 * A ListView with pull-to-refresh and load-more.
 * <p>
 * Its first row (position 0) is the refresh header: pulling it down past its height and letting
 * go calls the {@link IXListViewRefreshListener}; {@link #stopRefresh(String)} closes it and shows
 * the given time of the last refresh. Its last row is the load-more footer: a tap on it, or a pull
 * up at the end of the list, calls the {@link IXListViewLoadMore}; {@link #stopLoadMore()} ends
 * the loading. The footer can be hidden ({@link #hidePullLoad()}), shown ({@link #showPullLoad()}),
 * reset to loadable ({@link #startPullLoad()}) or told that nothing more is left
 * ({@link #noMoreForShow()}).
 */
public class XListView extends ListView {

	private static final float OFFSET_RADIO = 1.8f; // the header follows the finger at this fraction
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_LOADING = 1;
	private static final int FOOTER_NO_MORE = 2;

	private static final String HINT_PULL = "\u2193"; // ↓
	private static final String HINT_RELEASE = "\u2191"; // ↑
	private static final String HINT_MORE = "\u2026"; // …
	private static final String HINT_NO_MORE = "\u2014"; // —

	private float mLastY = -1;
	private IXListViewRefreshListener mRefreshListener;
	private IXListViewLoadMore mLoadMoreListener;

	// header
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private int mFooterState = FOOTER_NORMAL;
	private boolean mFooterShown = true;
	private int mPullLoadDelta;
	private int mFooterPull = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderHint.setText(HINT_PULL);
		mHeaderTime = new TextView(context);
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderContent.addView(mHeaderTime, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setMinHeight((int) (40 * density));
		mFooterHint.setText(HINT_MORE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);
	}

	/**
	 * Turns pull-to-refresh on; the listener is called for every refresh.
	 */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Turns load-more on; the listener is called for every load.
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * Refreshes the list as if the user pulled it: the header opens and the refresh listener is
	 * called. Callers pass 0.
	 */
	public void update(int flag) {
		setSelection(0);
		startRefresh();
	}

	/**
	 * Opens the header in its refreshing state without calling the listener.
	 */
	public void startPullRefreash() {
		mPullRefreshing = true;
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		setHeaderHeight(mHeaderHeight);
		setSelection(0);
	}

	/**
	 * Ends a refresh: the header closes and will show the given time of this refresh.
	 */
	public void stopRefresh(String time) {
		mPullRefreshing = false;
		mHeaderHint.setText(HINT_PULL);
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
		setHeaderHeight(0);
	}

	/**
	 * Ends a load: the footer can load again.
	 */
	public void stopLoadMore() {
		if (mFooterState == FOOTER_LOADING)
			setFooterState(FOOTER_NORMAL);
	}

	/**
	 * Shows the footer and makes it loadable again.
	 */
	public void startPullLoad() {
		setFooterState(FOOTER_NORMAL);
		setFooterShown(true);
	}

	/**
	 * Shows the footer in the state it has.
	 */
	public void showPullLoad() {
		setFooterShown(true);
	}

	/**
	 * Hides the footer; nothing is loaded while it is hidden.
	 */
	public void hidePullLoad() {
		setFooterShown(false);
	}

	/**
	 * Marks that nothing more is left to load: the footer, where shown, says so and loads no more
	 * until {@link #startPullLoad()}.
	 */
	public void noMoreForShow() {
		setFooterState(FOOTER_NO_MORE);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		setHeaderHeight(mHeaderHeight);
		if (mRefreshListener != null)
			mRefreshListener.onRefresh();
	}

	private void startLoadMore() {
		if (mLoadMoreListener == null || !mFooterShown || mFooterState != FOOTER_NORMAL)
			return;
		setFooterState(FOOTER_LOADING);
		mLoadMoreListener.onLoadMore();
	}

	private void setFooterState(int state) {
		mFooterState = state;
		if (state == FOOTER_LOADING)
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
		else if (state == FOOTER_NO_MORE)
			mFooterHint.setText(HINT_NO_MORE);
		else
			mFooterHint.setText(HINT_MORE);
	}

	private void setFooterShown(boolean shown) {
		mFooterShown = shown;
		mFooterHint.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0)
			height = 0;
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		if (!mPullRefreshing)
			mHeaderHint.setText(height > mHeaderHeight ? HINT_RELEASE : HINT_PULL);
	}

	private void setFooterPull(int pull) {
		mFooterPull = pull < 0 ? 0 : pull;
		mFooterHint.setPadding(0, 0, 0, mFooterPull);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshListener != null && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				setSelection(0);
			} else if (mLoadMoreListener != null && mFooterShown && mFooterState == FOOTER_NORMAL
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				setFooterPull((int) (mFooterPull - deltaY / OFFSET_RADIO));
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mRefreshListener != null && getHeaderHeight() > mHeaderHeight)
					startRefresh();
				else
					setHeaderHeight(0);
			}
			if (mFooterPull > 0) {
				boolean load = mFooterPull > mPullLoadDelta;
				setFooterPull(0);
				if (load)
					startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
