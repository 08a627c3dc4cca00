/*
 * Lays its children out as side-by-side pages, each measured to this view's exact size, and moves
 * between them by scrolling its own content instead of moving the children. A horizontal drag past
 * the touch slop is intercepted from the children and followed by the finger, kept between the
 * first and last page. On release a target page is chosen from the fling speed or from the nearest
 * page. snapToScreen then starts a Scroller animation that computeScroll advances one frame at a
 * time, and mCurScreen is the page index shared by resizing, snapping and touch release.
 */
package com.lantafen.switchLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is a full page laid side by side. A drag or fling moves one page;
 * the listener is told the page that became current.
 */
public class SwitchLayout extends ViewGroup {

	/**
	 * computeCurrentVelocity(1000) gives pixels per second, so a release faster than this moves
	 * one page in the fling direction wherever the drag stopped.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Set only by snapToScreen; onSizeChanged and touch release read it.
	 */
	private int mCurScreen;
	private float mLastMotionX;
	private int mTouchSlop;
	/**
	 * True once a move passes the slop, or from a down that lands while a snap is still animating;
	 * until then taps reach the children.
	 */
	private boolean mDragging;
	private OnViewChangeListener mOnViewChangeListener;

	public SwitchLayout(Context context) {
		this(context, null);
	}

	public SwitchLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever their mode, so every page gets exactly the size this view
		// is given.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 每一页与本视图同样大小
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Pages sit one width apart from x = 0, and GONE children take no slot.
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int w = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + w, child.getMeasuredHeight());
				childLeft += w;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current page in view after a resize: page 2 at width 480 sits at scrollX 960,
		// and at width 720 it moves to 1440.
		scrollTo(mCurScreen * w, 0);
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	/** 滚动到离当前位置最近的一页，一次最多移动一页 */
	private void snapToDestination() {
		int w = getWidth();
		// Guards the division below before the first layout, when the width is 0.
		if (w > 0) {
			// Rounds to the nearest page: with width 480, scrollX 700 gives (700 + 240) / 480 = 1,
			// and scrollX 730 gives 2.
			int dest = (getScrollX() + w / 2) / w;
			// Limits the move to one page either way, so a slow drag from page 0 to dest 2 still
			// lands on page 1.
			snapToScreen(Math.max(mCurScreen - 1, Math.min(dest, mCurScreen + 1)));
		}
	}

	/** 滚动到指定的页 */
	public void snapToScreen(int whichScreen) {
		// With no children the upper bound is -1, and the outer max turns that into page 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is twice the distance in milliseconds, so 480 px takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The index and listener are updated even when delta is 0, so snapping back to the same
		// page also notifies.
		mCurScreen = whichScreen;
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.onViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame scrolls and asks for another redraw until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// Catching a moving page intercepts at once.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionX is not updated here, so the slop is measured from the down point.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the finger takes over.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不拖出第一页和最后一页之外
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, max));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right: at 800 px/s page 2 goes to page 1,
			// while on page 0 it falls through to snapToDestination.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// Recycled and cleared so the next gesture obtains a new tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
