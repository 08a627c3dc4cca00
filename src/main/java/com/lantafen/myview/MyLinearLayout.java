package com.lantafen.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports a horizontal drag across it (also over its list and grid) to its
 * OnScrollListener: doScroll gets GestureDetector's distanceX of each move (positive when the
 * finger goes left), doLoosen is called when the finger is lifted after such a drag.
 */
public class MyLinearLayout extends LinearLayout {

	private GestureDetector mGestureDetector;
	private OnScrollListener mOnScrollListener;
	// 横向拖动中
	private boolean mScrolling;
	// 本次手势已判定为纵向滑动
	private boolean mVertical;

	public MyLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what makes GestureDetector deliver the later onScroll
				// calls.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScrolling && !mVertical && e1 != null) {
					// 第一次滑动时判断方向
					if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
						mScrolling = true;
					} else {
						mVertical = true;
					}
				}
				if (mScrolling && mOnScrollListener != null) {
					mOnScrollListener.doScroll(distanceX);
				}
				// Returns false until a horizontal drag is detected, so vertical moves never
				// report a scroll.
				return mScrolling;
			}
		});
		// With long press on, holding still before dragging would stop onScroll calls for the rest
		// of the gesture.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Both flags are reset on each down, so every gesture picks its direction afresh.
		if (action == MotionEvent.ACTION_DOWN) {
			mScrolling = false;
			mVertical = false;
		}
		// The detector sees the event before the children do, so a drag is detected even when the
		// list consumes it.
		mGestureDetector.onTouchEvent(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		// doLoosen fires only after a horizontal drag. mVertical stays set until the next down.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mScrolling && mOnScrollListener != null) {
				mOnScrollListener.doLoosen();
			}
			mScrolling = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向拖动时不再交给子视图
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims every event that reaches it, so the rest of the gesture keeps being delivered
		// here.
		return true;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	public interface OnScrollListener {
		void doScroll(float distanceX);

		void doLoosen();
	}
}
