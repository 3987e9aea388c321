/*
 * A loading animation that draws three coloured dots moving round an ellipse. The first onDraw
 * reads the view size to fix the ellipse and place the dots. Each draw then posts a delayed
 * message; the Handler moves every dot 5 degrees and invalidates, which triggers the next draw.
 */
package com.pelronor.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelronor.android.ui.kmoa.R;
import com.pelronor.android.util.DensityUtil;

/**
 * 加载动画自定义视图：三个圆点沿椭圆轨迹旋转
 *
 */
public class YHLoadingView extends View {

	private Paint mPaint = new Paint();
	private boolean isInit = true;
	/**
	 * The radius is static and so is shared by all instances, and each constructor overwrites it
	 * with 8 dp converted to pixels.
	 */
	private static float radius = 12;

	private int width = 0, height = 0;
	
	private PointF center = new PointF();// 椭圆圆心
	private float radiusX = 0, radiusY = 0;// 水平、垂直半径
	
	private class BigStone
	{
		int angle;
		int color;
		PointF p;
	}
	
	private BigStone[] bigStone = new BigStone[3];
	
	private int[] colors = { R.color.loading_write, R.color.loading_blue,
			R.color.loading_orange };

	public YHLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffffffff);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(10);
		
		radius = DensityUtil.dip2px(context, 8);
	}

	public YHLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		radius = DensityUtil.dip2px(context, 8);
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// The setup waits for the first draw because the view size is only known after layout.
		if(isInit)
		{
			isInit = false;
			width = getWidth();
			height = getHeight();
			center.x = width/2;
			center.y = height/2;
			// For example, a width of 400 gives radiusX 150 and radiusY 75.
			radiusX = (width/2 - 50);// 水平方向保留50宽度剪切，防止出现半径超出控件大小
			radiusY = radiusX / 2;
			
			for(int i=0;i<3;i++)
			{
				BigStone bs = new BigStone();
				// The starting angles are 90, 210 and 330, evenly spaced; 90 is the lowest point
				// because screen y grows downward.
				bs.angle = i*120+90;
				bs.color = colors[i];
				bigStone[i] = bs;
			}
		}
		
		for (int i = 0; i < 3; i++) 
		{
			BigStone bs = bigStone[i];
			bs.p = getEllipsePointF(bs.angle);
			drawInBitmap(canvas, bs.p.x, bs.p.y, bs.color);
		}
		
		// Each frame schedules the next, so one full turn of 72 steps takes at least about 1.44 s.
		handler.sendEmptyMessageDelayed(0, 20);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (int i = 0; i < 3; i++) 
			{
				BigStone bs = bigStone[i];
				bs.angle+=5;
				bs.angle%=360;				
			}
			invalidate();
		};
	};

	private void drawInBitmap(Canvas canvas, float left, float top, int color) {
		mPaint.setColor(getResources().getColor(color));
		// 越靠下的圆点越大，形成远近效果
		float scale = (top+50) / (center.y+radiusY+50);
	
		canvas.drawCircle(left, top, radius*scale, mPaint);
	}


	private PointF getEllipsePointF(int angle) {
		PointF p = new PointF();
		// The angle is converted from degrees to radians for the parametric ellipse.
		p.x = (float) (center.x + radiusX * Math.cos(angle * Math.PI / 180));
		p.y = (float) (center.y + radiusY * Math.sin(angle * Math.PI / 180));
		return p;
	}

}
