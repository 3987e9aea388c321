/*
 * Paints a filled, anti-aliased right triangle, gray until setBg replaces the colour and requests
 * a redraw.
 */
package com.pelronor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表项的三角标记: a right triangle filling the view's top-left half, in the colour given to
 * setBg.
 */
public class Triangle extends View {
	private Paint mPaint = new Paint();

	public Triangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GRAY);
	}

	public void setBg(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path runs along the top edge, then diagonally from top-right to bottom-left, so the
		// right angle sits at the top-left. It is rebuilt on each draw from the current size.
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		path.lineTo(0, getHeight());
		path.close();
		canvas.drawPath(path, mPaint);
	}
}
