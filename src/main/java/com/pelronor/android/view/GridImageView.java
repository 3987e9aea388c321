/*
 * Draws an image resource inset by a fixed margin and, when a positive count is set, a round badge
 * holding that count near the top-right corner. The view measures itself as the bitmap plus that
 * margin on every side, without consulting the parent's size specs. setBg and setNum store the new
 * value and post an empty message to a handler that invalidates, so the next onDraw reads the
 * updated icon and count. One Paint serves both the bitmap and the badge, and the colour and bold
 * settings made during a draw stay on it.
 */
package com.pelronor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.DensityUtil;

public class GridImageView extends View {
    private int icon = R.drawable.menu_5_over;
    private int num = 0;
    private Paint mPaint = new Paint();
    private int w = 0, h = 0;
    /**
     * Given in dip; used both as the margin around the bitmap and as the badge's outer radius.
     */
    private int radius = 10;

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dip2px(getContext(), 11));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        // For example, a 48×48 px bitmap with dip2px(radius) = 20 measures 88×88.
        setMeasuredDimension(bitmap.getWidth() + dip2px(getContext(), radius) * 2,
                bitmap.getHeight() + dip2px(getContext(), radius) * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        w = getWidth();
        h = getHeight();
        if (icon != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
            canvas.drawBitmap(bitmap,
                    dip2px(getContext(), radius),
                    dip2px(getContext(), radius), mPaint);
            if (num > 0) {
                mPaint.setColor(Color.WHITE);
                // The badge centre sits radius+2 dip in from the right edge and radius+3 dip down;
                // a white circle of the full radius under a blue one 2 dip smaller leaves a white
                // ring.
                int cx = w - dip2px(getContext(), radius + 2);
                int cy = 0 + dip2px(getContext(), 3 + radius);
                canvas.drawCircle(cx, cy, dip2px(getContext(), radius), mPaint);
                mPaint.setColor(Color.parseColor("#2695ca"));
                canvas.drawCircle(cx, cy, dip2px(getContext(), radius - 2), mPaint);

                mPaint.setColor(Color.WHITE);
                // Points at -135° and 45° on the outer circle span a square inscribed in it, about
                // 0.707·d either side of the centre; with d = 20 the square is roughly 28 px wide.
                int left = (int) (cx + dip2px(getContext(), radius)
                        * Math.cos(-3 * Math.PI / 4));
                int top = (int) (cy + dip2px(getContext(), radius)
                        * Math.sin(-3 * Math.PI / 4));
                int right = (int) (cx + dip2px(getContext(), radius)
                        * Math.cos(Math.PI / 4));
                int bottom = (int) (cy + dip2px(getContext(), radius)
                        * Math.sin(Math.PI / 4));
                RectF targetRect = new RectF(left, top, right, bottom);

                // 根据字体度量计算基线，使数字在 targetRect 中垂直居中
                Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
                // Example: rect height 28, fontMetrics.top -12 and bottom 4 give top + (28 - 16)/2
                // + 12 = top + 18.
                float baseline = targetRect.top
                        + (targetRect.bottom - targetRect.top
                        - fontMetrics.bottom + fontMetrics.top)
                        / 2f - fontMetrics.top;
                mPaint.setColor(Color.WHITE);
                mPaint.setFakeBoldText(true);
                canvas.drawText(String.valueOf(num), targetRect.centerX(),
                        baseline, mPaint);
            }

        }
    }

    public void setBg(int icon) {
        this.icon = icon;
        setBgHandler.sendEmptyMessage(0);
    }

    public void setNum(int num) {
        this.num = num;
        setBgHandler.sendEmptyMessage(0);
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the view.
     */
    private Handler setBgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }

    };

    private static int dip2px(Context context, int dip) {
        return DensityUtil.dip2px(context, dip);
    }

}
