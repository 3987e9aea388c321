/*
 * Draws up to seven rows of adapter items around a highlighted centre band and turns through them
 * with vertical drags, notifying listeners on each change. setAdapter must be called before
 * setCurrentItem, because setCurrentItem reads the adapter's count. A drag accumulates in offset,
 * which shifts the drawn rows until it is traded for whole item steps, and lifting the finger
 * resets it.
 */
package com.pelronor.android.ui.timePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items, the current one in the middle band with the label after it;
 * dragging up or down turns it one item per item height, round and round when cyclic.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label = "";
	private int textSize = 24;
	private float lastY = 0;
	private float offset = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the current item inside a shorter adapter: index 30 becomes 27 for 28 items, and
		// the listeners are not told.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps both ways. With 12 items, index -1 gives (-1 + 12) % 12 = 11, and index 12
			// gives 0.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners hear only real changes, in the order they were added, and before the redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width allows one textSize per character of the longest item and the label, plus one
		// spare. For example, 4 + 1 + 1 = 6 characters at size 24 gives 144. The height is five
		// rows of 48.
		int chars = (adapter == null ? 2 : adapter.getMaximumLength()) + label.length() + 1;
		setMeasuredDimension(resolveSize(chars * textSize, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float centre = getHeight() / 2f;
		canvas.drawColor(Color.WHITE);
		paint.setColor(0xffdde8f5);
		canvas.drawRect(0, centre - h / 2f, getWidth(), centre + h / 2f, paint);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(textSize);
		// Half of ascent plus descent is the text's vertical middle measured from its baseline, so
		// subtracting it centres each row on its y.
		float baseline = (paint.descent() + paint.ascent()) / 2f;
		// Runs from -3 to 3, one row beyond each visible edge, so rows dragged partly into view
		// are drawn. A null item, past either end of a non-cyclic wheel, is skipped.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % adapter.getItemsCount() + adapter.getItemsCount()) % adapter.getItemsCount();
			}
			String text = adapter.getItem(index);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(i == 0 ? text + label : text, getWidth() / 2f, centre + i * h + offset - baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// a drag of one item height turns the wheel by one item
			while (Math.abs(offset) >= itemHeight() / 2f) {
				// Dragging down (a positive offset) moves to the previous item. For example, with
				// an item height of 48, an offset of 30 steps back and leaves 30 - 48 = -18 to
				// draw.
				int step = offset > 0 ? -1 : 1;
				setCurrentItem(currentItem + step);
				offset += step * itemHeight();
			}
			invalidate();
			break;
		// Up, cancel and every other action drop the partial drag, so the current item snaps back
		// to the centre.
		default:
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
