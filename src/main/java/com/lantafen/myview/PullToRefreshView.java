/*
 * Handles a vertical drag partly in onInterceptTouchEvent and partly in onTouchEvent. It moves
 * only the header's top margin, which in a vertical stack also moves the list and footer beneath
 * it. Pulling down at the list top raises the margin from -headerHeight toward 0. Pulling up at
 * the bottom lowers it under -headerHeight until the footer shows. mPullState holds the direction
 * of the current gesture, while mHeaderState and mFooterState hold PULL, RELEASE or REFRESHING.
 * While either end is REFRESHING, no new pull starts until the matching Complete method resets it.
 */
package com.lantafen.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatia.activity.R;

/**
 * Vertical LinearLayout around the list (ListView or GridView) it holds. It adds refresh_header
 * above and refresh_footer below the list, both out of sight (the header's negative top margin).
 * Pulled down with the list at its top it shows the header and calls onHeaderRefresh; pulled up at
 * the bottom it shows the footer and calls onFooterRefresh. The Complete methods hide them again.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * PULL_UP equals RELEASE, and PULL_DOWN equals REFRESHING. The first pair is only stored in
	 * mPullState and the second only in the header and footer states, with 0 meaning none in both.
	 */
	private static final int PULL_UP = 1;
	private static final int PULL_DOWN = 2;
	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private View mHeaderView;
	private View mFooterView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private ImageView mHeaderImageView, mFooterImageView;
	private TextView mHeaderTextView, mFooterTextView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	/**
	 * The minimum finger travel in pixels, taken from the system configuration, before a move can
	 * count as a pull.
	 */
	private int mTouchSlop;
	/**
	 * The raw screen Y of the last event that was handled. onTouchEvent advances it on each
	 * applied move, so each move adds only its own distance.
	 */
	private float mLastMotionY;
	/**
	 * This is 0 until the current gesture is judged a pull, then PULL_DOWN or PULL_UP. It is reset
	 * on down and after up or cancel.
	 */
	private int mPullState;
	private int mHeaderState = PULL;
	private int mFooterState = PULL;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Inflating with this view as root but not attaching lets the layout's params resolve as
		// LinearLayout params. The header is then added with an explicit height.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Measured once at its natural height. That height is fixed from then on and sets every
		// margin limit below.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// 头部隐藏在上方
		params.topMargin = -mHeaderViewHeight;
		// This is added in the constructor, before any XML children are inflated into the layout,
		// so the header is child 0 and sits above the list.
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// XML中的子视图即列表，尾部加在它下面
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterViewHeight = measureHeight(mFooterView);
		// Added last, after every XML child, so the footer follows the list in the vertical stack.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	private int measureHeight(View child) {
		// An UNSPECIFIED spec with size 0 lets the child report the height it wants, with no limit
		// from a parent.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(spec, spec);
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Only a move that passes isRefreshViewScroll is intercepted; after that the gesture's
		// events go to onTouchEvent. Every other gesture stays with the list's own scrolling.
		float y = e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Clearing mPullState on down makes each gesture decide its direction afresh.
			mPullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is measured from the down position, since mLastMotionY is not updated here.
			// For example, down at 500 and move at 530 gives +30, which is a pull down once it
			// exceeds the touch slop.
			return isRefreshViewScroll(y - mLastMotionY);
		}
		return false;
	}

	/** 列表在顶部下拉或在底部上拉时由本视图处理滑动 */
	private boolean isRefreshViewScroll(float deltaY) {
		// No pull starts while either end is refreshing, when there is no list, or for a move
		// shorter than the slop in either direction. As a side effect, a true result also sets
		// mPullState.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		// An empty list has no child 0. Then a downward move still counts as a pull down, but an
		// upward move never does.
		View first = mAdapterView.getChildAt(0);
		if (deltaY > 0) {
			// The list counts as at the top when the first adapter item is visible and its top is
			// not above the list's top padding. A partly scrolled first row does not qualify.
			if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN;
				return true;
			}
		} else if (first != null) {
			// The list counts as at the bottom when the last adapter item is the last visible one
			// and its bottom lies within the list's bottom padding.
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getRawY();
		switch (event.getAction()) {
		// A down reaches this method only when no child claimed it. Returning true keeps the later
		// events of that gesture here.
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A gesture that arrived without an intercept must pass the same test. Until it does,
			// moves are swallowed, the margin stays put, and distance keeps counting from the down
			// Y.
			if (mPullState == 0 && !isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			// 拉动距离打三折
			int topMargin = getHeaderTopMargin() + (int) ((y - mLastMotionY) * 0.3f);
			// The first applied move still measures from the down Y, so the travel used to pass
			// the slop is included. With the 0.3 factor, a 100 px drag moves the margin 30 px.
			mLastMotionY = y;
			if (mPullState == PULL_DOWN) {
				// The margin is clamped so the header is never pushed further up than hidden, with
				// no upper limit. RELEASE starts at margin 0. For example, a 60 px header needs
				// 200 px of finger travel to get from -60 to 0.
				topMargin = Math.max(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				setHeaderState(topMargin >= 0 ? RELEASE : PULL);
			} else if (mPullState == PULL_UP) {
				// This is clamped at -headerHeight, so an upward pull never shows the header.
				// RELEASE starts at -(header + footer). For example, a 60 px header and 50 px
				// footer need 50 px more margin, about 167 px of travel.
				topMargin = Math.min(topMargin, -mHeaderViewHeight);
				setHeaderTopMargin(topMargin);
				setFooterState(-topMargin >= mHeaderViewHeight + mFooterViewHeight ? RELEASE : PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a pull that reached RELEASE starts that end's refresh and keeps it in
			// view. Any other pull snaps back.
			if (mPullState == PULL_DOWN && mHeaderState == RELEASE) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && mFooterState == RELEASE) {
				footerRefreshing();
			} else if (mPullState != 0) {
				// Both Complete methods run because either end may have moved; both set the one
				// shared margin to -headerHeight.
				onHeaderRefreshComplete();
				onFooterRefreshComplete();
			}
			mPullState = 0;
			return true;
		}
		// Other actions fall through to LinearLayout's default handling.
		return super.onTouchEvent(event);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		// In RELEASE the header shows the up arrow and the release text. The footer uses the
		// arrows the other way round, because it is pulled in the opposite direction.
		mHeaderImageView.setImageResource(state == RELEASE ? R.drawable.ic_pulltorefresh_arrow_up
				: R.drawable.ic_pulltorefresh_arrow);
		mHeaderTextView.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterImageView.setImageResource(state == RELEASE ? R.drawable.ic_pulltorefresh_arrow
				: R.drawable.ic_pulltorefresh_arrow_up);
		mFooterTextView.setText(state == RELEASE ? R.string.pull_to_refresh_footer_release_label
				: R.string.pull_to_refresh_footer_pull_label);
	}

	/**
	 * The header's top margin is the single position value for the whole pull, shared by header
	 * and footer movement.
	 */
	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// setLayoutParams requests a new layout, which moves the header and every view below it.
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	/** 显示头部并通知刷新 */
	private void headerRefreshing() {
		// REFRESHING is set before the listener runs. So a listener that calls
		// onHeaderRefreshComplete at once leaves the header back in PULL.
		mHeaderState = REFRESHING;
		// Margin 0 holds the header fully in view for the whole refresh.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 显示尾部并通知加载更多 */
	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Margin -(header + footer) shifts the stack up by exactly the footer height, holding the
		// footer in view.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * Hides the header again, swaps the progress bar back for the arrow and returns the state to
	 * PULL, which lets new pulls start.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		setHeaderState(PULL);
	}

	public void onFooterRefreshComplete() {
		// This sets the same shared margin as the header reset. Calling it while the header is
		// refreshing also moves the header out of view, and the reverse is true as well.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		setFooterState(PULL);
	}

	/**
	 * The listener is optional. With none set, a release still leaves the refreshing header shown
	 * until onHeaderRefreshComplete is called.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * Called once for each release that reached RELEASE, from touch handling on the UI thread. The
	 * view is passed in so the listener can call the matching Complete method.
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
