/*
 * Draws ruled lines under the text field's lines, before the text itself.
 */
package com.pelronor.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelronor.android.ui.kmoa.R;

/**
 * A text field ruled like note paper: a line under every line of text.
 */
public class NoteText extends EditText {

	private final Paint linePaint = new Paint();

	public NoteText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(context.getResources().getColor(R.color.notetext));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		// Rules at least the lines that fit: height 300, paddings 10 and lineHeight 40 give 280 /
		// 40 = 7 rules, even with 3 lines of text.
		int lines = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
		for (int i = 1; i <= lines; i++) {
			// getLineBounds returns the first line's baseline; each rule sits 4 pixels below a
			// baseline.
			int y = getLineBounds(0, null) + (i - 1) * lineHeight + 4;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
		}
		super.onDraw(canvas);
	}
}
