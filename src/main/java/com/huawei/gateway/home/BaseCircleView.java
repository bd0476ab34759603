/*
 * Abstract base for circular gauge views drawn as a RelativeLayout. On each draw pass onDraw
 * stores the canvas in mCanvas and then calls drawBackgroud followed by drawSpecial, which
 * subclasses implement. Subclasses pick a style by calling setCirclePaint, setProPaint or
 * setTextPaint, each of which replaces the shared mPaint, and then call drawArc or drawCircle,
 * which read both mCanvas and mPaint. The remaining helpers turn dp into px and derive dash
 * lengths, gap angles and points on a circle from mProR, mBgSweepAngle and mProCount.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.huawei.rumate.R;

/**
 * Title:  <h1>基本绘图类</h1>
 * Description  所有圆相关绘图类的基本类<br/>
 */
public abstract class BaseCircleView extends RelativeLayout {
    private static final String TAG = "CopyCircleView";

    /**
     * Field initializers run after super(context), so dip2px can already use getContext; at
     * density 2 this gives 200px.
     */
    protected int mLayoutWidth = dip2px(100f);

    protected int mLayoutHeight = dip2px(100f);

    // 画布
    protected Canvas mCanvas;

    // 画笔
    protected Paint mPaint;

    //画布内容
    protected Bitmap bitmap;

    // 圆心
    protected Point mCenter;

    // 背景角度
    protected int mBg;
    // 背景绘制开始角度
    protected int mBgStartAngle;
    //背景绘制长度
    protected int mBgSweepAngle;
    // 进度绘制开始角度
    protected int mStartAngle;
    // 进度绘制角度
    protected int mSweepAngle = 0;
    // 进度总共份数
    protected int mProCount;
    // 每份进度之间的间隙(dp)，统一转换成px
    protected int mProSpace = 6;
    // 进度起始边框
    protected int mProMargin;
    //每格弧度
    protected int mDeAngle;
    // 进度线的半径
    protected int mProR;
    //最外层进度条半径
    protected int mMaxR;
    //刻度线半径
    protected int mScaleR;

    //进度条宽度
    protected int mProgressWidth;

    public int getW() {
        return mLayoutWidth;
    }

    public int getH() {
        return mLayoutHeight;
    }

    public int getR() {
        return mMaxR;
    }

    public BaseCircleView(Context context) {
        super(context);
    }

    /**
     * init runs inside this constructor, so a subclass's init executes before that subclass's own
     * field initializers and constructor body.
     */
    public BaseCircleView(Context context, int bg, int proColor) {
        this(context);

        init();
    }

    public BaseCircleView(Context context, int bg) {
        this(context);

        init();
    }

    /**
     * 初始化数据
     */
    public abstract void init();

    @Override
    protected void onDraw(Canvas canvas) {
        //设置跟画布，所有绘图类都可以获取到这个对象
        mCanvas = canvas;
        // The canvas is stored before the abstract hooks run, because the drawArc helpers draw
        // only onto mCanvas.
        super.onDraw(canvas);
        mCanvas.drawColor(getContext().getResources().getColor(R.color.transparent));
        //绘制背景图
        drawBackgroud();
        //绘制特殊图层
        drawSpecial();
    }

    /**
     * 设置数值
     */
    public abstract void setValue(int value);

    /**
     * 背景图绘制方法
     */
    public abstract void drawBackgroud();

    /**
     * 个性化需要的图层
     */
    public abstract void drawSpecial();

    /**
     * 每份进度之间的间隙(px)
     */
    public float getSpace() {
        // With mProSpace 6 at density 2 this returns 12px.
        return dip2px(mProSpace);
    }

    /**
     * 根据进度长度和间隙计算每份进度的长度
     */
    public float getProScale() {
        //一圈长度
        double l = mProR * 2 * Math.PI;
        //进度长度
        float s = (float) ((mBgSweepAngle * l / 360 - (mProCount - 1) * getSpace()) / mProCount);
        return s;
    }

    /**
     * 间隙对应的角度
     */
    protected float getProOffset() {
        // Converts the gap length into degrees on radius mProR: 12px at radius 100 gives 12 * 360
        // / 628.3 ≈ 6.9 degrees.
        double s = (getSpace() * 360 / (2 * Math.PI * mProR));
        return (float) s;
    }

    /**
     * 画圆画笔
     */
    protected void setCirclePaint() {
        // Each setter builds a fresh Paint, so no settings carry over from the previous style;
        // call one before drawing.
        mPaint = new Paint();
        // 抗锯齿
        mPaint.setAntiAlias(true);
        // 绘画一个空心圆
        mPaint.setStyle(Paint.Style.STROKE);
        // 圆弧的颜色
        mPaint.setColor(getResources().getColor(R.color.white_20alpha));
        // 圆弧的宽度
        mPaint.setStrokeWidth(dip2px(1f));
    }

    /**
     * 进度画笔
     */
    protected void setProPaint() {
        mPaint = new Paint();
        // 抗锯齿
        mPaint.setAntiAlias(true);
        // 绘画一个空心圆
        mPaint.setStyle(Paint.Style.STROKE);
        // 圆弧的头尾
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 圆弧的颜色
        mPaint.setColor(getResources().getColor(R.color.white_50alpha));
        // 圆弧的宽度
        mPaint.setStrokeWidth(mProgressWidth);
        //设置绘制规则
        PathEffect effects1 = new DashPathEffect(new float[]{getProScale(), getSpace(), getProScale(), getSpace()}, 0);
        mPaint.setPathEffect(effects1);
    }

    /**
     * 文字画笔
     */
    protected void setTextPaint() {
        mPaint = new Paint();
        // 抗锯齿
        mPaint.setAntiAlias(true);
        // 实心填充
        mPaint.setStyle(Paint.Style.FILL);
        // 文字的颜色
        mPaint.setColor(getResources().getColor(R.color.white));
        // 文字的大小
        mPaint.setTextSize(dip2px(10f));
    }

    /**
     * 画圆
     */
    protected void drawCircle(Point center, int r) {
        // A width of 0 keeps the paint's current stroke width.
        drawArc(center, r, 0, 360, 0f);
    }

    /**
     * 画弧
     */
    protected void drawArc(Point center, int r, int startA, int sweepA) {
        drawArc(center, r, startA, sweepA, 0f);
    }

    /**
     * 画圆
     */
    protected void drawCircle(Point center, int r, float w) {
        drawArc(center, r, 0, 360, w);
    }

    /**
     * 画弧
     */
    protected void drawArc(Point center, int r, int startA, int sweepA, float w) {
        // Draws nothing if onDraw has not yet run or no paint setter has been called.
        if (mCanvas != null && mPaint != null) {
            float cl = center.x - r;
            float ct = center.y - r;
            float cr = center.x + r;
            float cb = center.y + r;
            // 确定绘画的圆弧区域
            RectF circleRect = new RectF(cl, ct, cr, cb);
            // Widths at or below 0.1 keep the current stroke; a larger width stays set on mPaint
            // for later draws.
            if (w > 0.1f) {
                //修改最后画弧的画笔宽度
                mPaint.setStrokeWidth(w);
            }
            // 绘制圆弧
            mCanvas.drawArc(circleRect, startA,
                    sweepA, false, mPaint);
        }
    }

    /**
     * 获取文字的长度
     *
     * @param nP 画笔
     * @param tx 文字内容
     * @return 文字宽度
     */
    public float getStringW(Paint nP, String tx) {
        float tw = nP.measureText(tx);
        return tw;
    }

    /**
     * 获取文字的高度
     *
     * @param nP 画笔
     * @return 文字高度的一半
     */
    public float getStringH(Paint nP) {
        nP.getFontMetrics();
        // Text size 10dp at density 2 is 20px, so this returns 10.
        float textx = nP.getTextSize();
        // Returns half of the text size, which is already in px.
        return textx / 2;
    }


    /**
     * 这里在页面中使用的是 dp 为单位,而代码是使用的 px,因此要做个转换
     */
    public int dip2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1dp at density 1.5 gives 1.5
        // + 0.5, which becomes 2.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取相对于中心根据角度获取的点
     *
     * @param c 中心
     * @param r 半径
     * @param a 角度
     * @return 计算出的点
     */
    protected Point getPoint(Point c, int r, float a) {
        Point point = new Point();
        // Angle 0 is straight below the center and positive angles move toward the left side:
        // center (100,100), r 50 and a 90 give (50,100). The casts truncate toward zero.
        int x = (int) (c.x - (float) Math.sin(a * Math.PI / 180) * r);
        int y = (int) (c.y + (float) Math.cos(a * Math.PI / 180) * r);
        point.x = x;
        point.y = y;
        return point;
    }
}
