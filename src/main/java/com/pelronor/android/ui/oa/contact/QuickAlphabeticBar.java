/*
 * Draws 27 labels, "#" then A to Z, spread evenly down the view, and maps a touch's y position to
 * one of them. The owner must call init with the activity that holds the overlay, and must call
 * setListView and setAlphaIndexer; ContactChooseAdapter makes the setAlphaIndexer call with its
 * letter map. setHight can fix the height used in place of the view's own. While a finger is down
 * the bar darkens and the overlay shows the letter, and lifting or cancelling the touch hides it.
 */
package com.pelronor.android.ui.oa.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.ui.kmoa.R;

import java.util.HashMap;

/**
 * The letter index beside a contact list: touching a letter shows it in the overlay text view
 * (id position) and scrolls the list to the first row of that letter.
 */
public class QuickAlphabeticBar extends View {
	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mDialogText;
	private ListView list;
	private HashMap<String, Integer> alphaIndexer;
	private float hight;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
	}

	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.position);
		mDialogText.setVisibility(View.INVISIBLE);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	/** The height in px over which the letters are spread. */
	public void setHight(float hight) {
		this.hight = hight;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	private float letterHeight() {
		// Each label gets an equal share, so a 540 px height gives 20 px per letter. A hight of
		// zero or less falls back to the measured height.
		return (hight > 0 ? hight : getHeight()) / LETTERS.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, (i + 1) * letterHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch at y 45 with 20 px letters gives index 2, which is "B". Indexes outside 0 to 26
		// change nothing, but the event is still consumed.
		int i = (int) (event.getY() / letterHeight());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
		} else if (i >= 0 && i < LETTERS.length) {
			setBackgroundColor(0x40000000);
			if (mDialogText != null) {
				mDialogText.setText(LETTERS[i]);
				mDialogText.setVisibility(View.VISIBLE);
			}
			if (list != null && alphaIndexer != null && alphaIndexer.containsKey(LETTERS[i])) {
				// A letter with no contact is absent from the map, so touching it leaves the list
				// where it is.
				list.setSelection(alphaIndexer.get(LETTERS[i]));
			}
		}
		return true;
	}
}
