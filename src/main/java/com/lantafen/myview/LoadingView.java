package com.lantafen.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its frames in turn. startAnim may be called from any thread: the frame
 * changes are posted to the view and it returns at once.
 */
public class LoadingView extends ImageView {

	private static final int FRAME_TIME = 200;
	private int[] imageIds;
	private int index;

	// 显示下一帧，然后在FRAME_TIME后再次执行
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// imageIds must be set and non-empty before startAnim, or this line throws on the UI
			// thread.
			setImageResource(imageIds[index]);
			// Wraps around: with 3 frames, index runs 0, 1, 2, 0 and so on.
			index = (index + 1) % imageIds.length;
			postDelayed(this, FRAME_TIME);
		}
	};

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageIds(int[] imageIds) {
		this.imageIds = imageIds;
	}

	public void startAnim() {
		post(new Runnable() {
			@Override
			public void run() {
				// Drops any pending frame, so calling startAnim again does not run two loops at
				// double speed.
				removeCallbacks(nextFrame);
				index = 0;
				nextFrame.run();
			}
		});
	}
}
