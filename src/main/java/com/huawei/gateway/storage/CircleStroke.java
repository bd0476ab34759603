/*
 * Draws a circular progress gauge with a bitmap drawn at the top centre. A dashed arc from a start
 * point near the bottom covers the progress, a finer dashed arc covers the rest of the ring, and a
 * small dot marks where the progress ends. setProgress sets the arc directly, while startAnimation
 * steps the sweep toward a target on a Handler every 50 ms; both go through setSweepAngle, which
 * fills the angle fields that onDraw reads. Sizes are fixed dp values converted with dip2px, and
 * getW/getH report the ring's outer diameter.
 */
package com.huawei.gateway.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class CircleStroke extends View {
	public static final String TAG = "CircleStroke";
	public static final float RING_WIDTH = 14f;
	public static final float CIRCLE_R = 85f;
	public static final float POINT_R = 78f;
	/**
	 * Half of the gap left open at the bottom of the ring, in degrees; arcs start at deAngle + 90,
	 * and 90 points straight down in canvas angles, which grow clockwise from 3 o'clock.
	 */
	int deAngle = 10;
	public static final int time = 1500;
	private Paint mPaint = null;
	private Context mContext;
	private Bitmap bmp;
	private Paint paint;
	public float viewH;
	Point center;
	public float ringWidth;
	int innerCircle;
	float startAngle;
	float graduateAngle;
	float fillAngle;
	float sweepAngle;
	float allFrame;
	/**
	 * Animation position in degrees. This initializer runs before the constructor assigns deAngle,
	 * so the first animation starts from 10; after an animation finishes it is reset to the
	 * current deAngle.
	 */
	float currentFrame = deAngle;
	public Handler handler;

	public CircleStroke(Context context, int deAngle, int resId) {
		super(context);
		this.deAngle = deAngle;
		mContext = context;
		// Bound to the looper of the thread that builds the view; the animation runnable is posted
		// here.
		handler = new Handler();
		mPaint = new Paint();
		paint = new Paint();
		bmp = BitmapFactory.decodeResource(getResources(), resId);
		innerCircle = dip2px(mContext, CIRCLE_R);
		ringWidth = dip2px(mContext, RING_WIDTH);
		// Outer radius of the ring in px; getW and getH return twice this as the view's diameter.
		viewH = ringWidth + innerCircle;
		center = new Point(getWidth() / 2, (int) viewH);
	}

	public CircleStroke(Context context, int resID) {
		this(context, 10, resID);
	}

	public CircleStroke(Context context) {
		this(context, 10, R.drawable.ic_hardpan);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius of the stroke's centre line: with the default sizes, 85 + 14/2 = 92 dp, so the 14
		// dp stroke covers 85 to 99 dp from the centre.
		int r = (int) (innerCircle + ringWidth / 2);
		// The centre is recomputed from the laid-out size on every draw, replacing the value set
		// in the constructor.
		center.set(getWidth() / 2, getHeight() / 2);
		LogUtil.e(TAG, "onDraw");
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(this.getResources().getColor(R.color.white_50alpha));
		/**
		 * 画灰色圆
		 */
		paint.setStrokeWidth(ringWidth);
		RectF rect2 = new RectF(center.x - r, center.y - r, center.x + r,
				center.y + r);
		// 5 px on and getBSpace() = 6 px off gives a period of 11 px, the same period as the 1-on,
		// 10-off pattern used for the rest of the ring.
		PathEffect effects1 = new DashPathEffect(new float[] { 5, getBSpace(),
				5, getBSpace() }, 0);
		paint.setPathEffect(effects1);
		/**
		 * 画游标
		 */
		if (sweepAngle < 270)
			paint.setColor(getResources().getColor(R.color.crusor_circle_normal));
		else
			paint.setColor(getResources().getColor(R.color.circle_worning));
		// The dot uses the colour just chosen: the normal colour below a 270-degree sweep, the
		// warning colour at 270 or more.
		paint.setStyle(Paint.Style.FILL);
		// The dot is placed 78 dp from the centre, inside the ring's inner edge at 85 dp.
		Point point = getPoint(sweepAngle);
		canvas.drawCircle(point.x, point.y, 5, paint);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// Progress arc from startAngle, running clockwise for sweepAngle degrees; stroke style is
		// restored after the filled dot.
		canvas.drawArc(rect2, startAngle, sweepAngle, false, paint);
		PathEffect effects = new DashPathEffect(new float[] { 1, getSpace(), 1,
				getSpace() }, 0);
		paint.setPathEffect(effects);
		paint.setShader(null);
		paint.setColor(this.getResources()
				.getColor(R.color.white_50alpha));
		// Remaining arc, starting 2 degrees after the progress end and running for fillAngle
		// degrees, so the two arcs together span the ring except the bottom gap.
		canvas.drawArc(rect2, graduateAngle, fillAngle, false, paint);
		// Bitmap is centred horizontally and pinned to the top edge; it is drawn last so it sits
		// over the arcs.
		canvas.drawBitmap(bmp, (getWidth() - bmp.getWidth()) / 2, 0, mPaint);
	}

	/**
	 * The canvas angle of the progress end is 100 + sweep, and cos(100+s) = -sin(10+s), sin(100+s)
	 * = cos(10+s), so the fixed 10 lines the dot up with that end when deAngle is 10; for sweep 0
	 * the dot sits just left of straight down.
	 */
	private Point getPoint(float sweep) {
		Point point = new Point();
		LogUtil.e(TAG, "sweep = " + sweep + 10 + " center.x=" + center.x
				+ " center.y=" + center.y);
		LogUtil.e(TAG, "sin = " + Math.sin((10f + sweep) * Math.PI / 180)
				+ " cos =" + Math.cos((10f + sweep) * Math.PI / 180));
		int x1 = (int) (center.x - (float) Math
				.sin((10f + sweep) * Math.PI / 180)
				* dip2px(mContext, POINT_R));
		int y1 = (int) (center.y + (float) Math
				.cos((10f + sweep) * Math.PI / 180)
				* dip2px(mContext, POINT_R));
		point.x = x1;
		point.y = y1;
		LogUtil.e(TAG, "x1 = " + x1);
		LogUtil.e(TAG, "y1 = " + y1);
		return point;
	}

	private float getBSpace() {
		// 10 + 1 - 5 = 6.
		return getSpace() + 1 - 5;
	}

	private float getSpace() {
		LogUtil.e(TAG, "");
		return (float) 10.0;
	}

	/**
	 * Example with deAngle 10 and angle 170: startAngle 100, graduateAngle 272, fillAngle 170; the
	 * arcs cover 340 degrees, leaving the 20-degree gap centred on straight down.
	 */
	public void setSweepAngle(float angle) {
		startAngle = deAngle + 90;
		sweepAngle = angle;
		graduateAngle = startAngle + sweepAngle + 2;
		fillAngle = 360 - deAngle * 2 - sweepAngle;
	}

	public float getW() {
		return viewH * 2;
	}

	public float getH() {
		return viewH * 2;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest by adding 0.5 before truncating; e.g. 85 dp at density 1.5 gives 127.5
		// + 0.5 = 128 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设置百分比
	 * 
	 * @param progress
	 * @param total
	 */
	public void setProgress(int progress, int total) {
		float sweep = 0;
		// A progress of 0 gives 0 without dividing, so a zero total is harmless then. Otherwise
		// the share of total is scaled to the 360 - 2*deAngle usable degrees; e.g. 50 of 100 with
		// deAngle 10 gives 170.
		if (progress == 0) {
			sweep = 0;
		} else
			sweep = (progress / (float) total * (360 - deAngle * 2));
		LogUtil.e(TAG, "sweep = " + sweep);
		this.setSweepAngle(sweep);
		postInvalidate();
	}

	/**
	 * 启动动画
	 * 
	 * @param angle
	 */
	public void startAnimation(float angle) {
		// allFrame is the target sweep; the first tick runs 50 ms later.
		allFrame = angle;
		handler.postDelayed(r, 50);
	}

	/**
	 * 动画线程
	 */
	Runnable r = new Runnable() {

		@Override
		public void run() {
			// done is read before the step, so the tick that reaches the target still reposts
			// once; the following tick resets currentFrame and stops.
			boolean done = currentFrame >= allFrame;
			startAnimation();
			if (!done)
				handler.postDelayed(r, 50);
		}
	};

	/**
	 * 执行动画
	 */
	public void startAnimation() {
		// The repost in r runs after this returns, so removeCallbacks here cannot cancel it; r
		// itself skips the repost once the target has been reached.
		if (currentFrame >= allFrame) {
			handler.removeCallbacks(r);
			currentFrame = deAngle;
			return;
		}
		// Each tick adds one fifteenth of the target to currentFrame. For example, target 170 from
		// 10 steps by about 11.33 and reaches 180 on the 15th tick, so the last drawn sweep can
		// pass the target.
		currentFrame += allFrame / 15;
		this.setSweepAngle(currentFrame);

		postInvalidate();

	}
}
