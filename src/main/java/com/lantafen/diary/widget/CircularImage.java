package com.lantafen.diary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture cut to a circle (the largest one centred in the view).
 */
public class CircularImage extends ImageView {

	private final Path path = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The path is reused on each draw, so reset drops the circle from the previous size.
		path.reset();
		// Radius is half the shorter side: a 200x100 view clips to radius 50 around (100, 50),
		// leaving both ends blank.
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// 裁成圆形后再画图片
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring removes the clip, so later drawing on this canvas is not cut to the circle.
		canvas.restore();
	}
}
