package com.caltemex.showpdf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor SDK's root layout (it can't be had): a FrameLayout that tells its
 * listener when the soft keyboard shows (-3: the layout got shorter) or hides (-2: taller again).
 */
public class djLayout extends FrameLayout {

	public static interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener listener;

	public djLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && oldh > 0 && h != oldh) {
			listener.onKeyBoardStateChange(h < oldh ? -3 : -2);
		}
	}
}
