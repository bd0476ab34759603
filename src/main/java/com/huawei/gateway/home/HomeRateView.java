/*
 * Lays out a dashboard of circular gauges: a large rate circle centered horizontally, with rpm,
 * memory and CPU circles placed around it at fixed angles. The DisplayMetrics constructor creates
 * all four child views, hides the three outer ones and calls load. load positions each outer
 * circle with calcPos, using the rate circle's center, its radius and a gap dimension.
 * setSupportAndroid shows or hides the outer circles and requests a redraw, after which onDraw
 * draws a connector at each of their angles through drawLine, using the canvas kept in mCanvas.
 * The remaining setters forward values to the child views.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class HomeRateView extends RelativeLayout
{
    /**
     * Fixed ids assigned to the child gauges in the constructor.
     */
    public final static int RPM_ID = -2;

    public final static int RAM_ID = -3;

    public final static int CPU_ID = -4;

    public final static int RATE_ID = -1;

    public final static String TAG = "HomeRateView";

    public NewRateImgView mRate;

    public NewRpmImgView mRpm;

    public NewCpuMemView mCpu;

    public NewCpuMemView mRam;

    protected Canvas mCanvas;

    protected String mRpmLv = "";

    /**
     * Angles are in degrees in screen coordinates, where y grows downward: 220 puts rpm up and to
     * the left, 133 puts memory down and to the left, and 340 puts CPU to the right and slightly
     * up.
     */
    float rpmAngle = 220;

    float ramAngle = 133;

    float cpuAngle = 340;

    boolean mIsSupportAndroid = false;

    /**
     * Filled by the pre-draw listener in initViewTreeObserver; both stay 0 until a non-zero size
     * is seen.
     */
    int rateLayoutH = 0;

    int rateLayoutW = 0;

    /**
     * Set once both sizes are non-zero; after that the listener stops overwriting them.
     */
    boolean hasMeasured = false;

    /**
     * Creates no child views and leaves dm unset; load, getWinW and the gauge setters depend on
     * the other constructor.
     */
    public HomeRateView(Context context)
    {
        super(context);
    }

    DisplayMetrics dm;

    public HomeRateView(DisplayMetrics dm, Context context)
    {
        super(context);
        this.dm = dm;
        mRate = new NewRateImgView(context, R.drawable.bg_rate);
        mRate.setId(RATE_ID);
        mRpm = new NewRpmImgView(context, "krpm", R.drawable.bg_rpm);
        mRpm.setId(RPM_ID);
        mRam = new NewCpuMemView(context, "MEM", R.drawable.bg_ram);
        mRam.setId(RAM_ID);
        mCpu = new NewCpuMemView(context, "CPU", R.drawable.bg_cpu);
        mCpu.setId(CPU_ID);
        // The outer circles start hidden; setSupportAndroid(true) shows them.
        mRpm.setVisibility(View.GONE);
        mRam.setVisibility(View.GONE);
        mCpu.setVisibility(View.GONE);
        // Must run after dm is assigned, because load reads the window width.
        load();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Kept so that drawLine, called below, draws on this frame's canvas.
        mCanvas = canvas;
        super.onDraw(mCanvas);
        mCanvas.drawColor(getContext().getResources().getColor(R.color.transparent));
        // Connectors are drawn only in the mode that also makes the outer circles visible.
        if (mIsSupportAndroid)
        {
            drawLine(cpuAngle);
            drawLine(ramAngle);
            drawLine(rpmAngle);
        }

    }

    public void adoffView(View view)
    {
        mRate.addView(view);
    }

    public void initViewTreeObserver()
    {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Returns true on every call so drawing is never cancelled; the listener stays
                // registered after the size is captured.
                if (!hasMeasured)
                {
                    rateLayoutW = getWidth();
                    rateLayoutH = getHeight();
                    if ((0 != rateLayoutW) && (0 != rateLayoutH))
                    {
                        hasMeasured = true;
                    }
                }
                return true;
            }
        });
    }

    public void setSupportAndroid(boolean isSupportAndroid)
    {
        mIsSupportAndroid = isSupportAndroid;
        // Invalidates so onDraw adds or drops the connector lines to match the new flag.
        invalidate();
        if (mIsSupportAndroid)
        {
            mRpm.setVisibility(View.VISIBLE);
            mRam.setVisibility(View.VISIBLE);
            mCpu.setVisibility(View.VISIBLE);
        }
        else
        {
            mRpm.setVisibility(View.GONE);
            mRam.setVisibility(View.GONE);
            mCpu.setVisibility(View.GONE);
        }
    }

    public void load()
    {
        // Square box sized by the rate view's width, with equal side margins that center it; a
        // 1080 px window and a 600 px width give 240 px on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mRate.getW(), mRate.getW());
        params.leftMargin = (getWinW() - mRate.getW()) / 2;
        params.rightMargin = (getWinW() - mRate.getW()) / 2;
        params.topMargin = (int)getResources().getDimension(R.dimen.home_rate_margintop);
        addView(mRate, params);
        // Outer circles are positioned by absolute margins worked out from the window width and
        // dimensions, not by relative layout rules.
        addView(mRpm, calcPos(mRpm, rpmAngle));
        addView(mRam, calcPos(mRam, ramAngle));
        addView(mCpu, calcPos(mCpu, cpuAngle));
        mRpm.addTIcon();
        mRate.setBackgroundColor(0);
        mCpu.setBackgroundColor(0);
        mRpm.setBackgroundColor(0);
        mRam.setBackgroundColor(0);
    }

    /**
     * Puts a circle's center on a ray from the rate center at the given angle, at a distance of
     * rate radius plus view radius plus gap, so the outlines are exactly one gap apart. With
     * center (540,400), radii 300 and 80 and a gap of 10, the distance is 390; at 340 degrees the
     * center becomes (906,266), so a 160 px view gets margins (826,186).
     */
    private RelativeLayout.LayoutParams calcPos(BaseCircleView view, float angle)
    {
        float dist = getResources().getDimension(R.dimen.home_circle_dist);
        float distBewteenCircle = mRate.getR() + view.getR() + dist;
        Point center = new Point();
        center.x = getWinW() / 2;
        center.y = (int) (getResources().getDimension(R.dimen.home_rate_margintop) + mRate.getH() / 2);
        LogUtil.d(TAG, "Rate center is (" + center.x + "," + center.y);
        center.x = (int)(center.x + distBewteenCircle * Math.cos(Math.PI * angle / 180));
        center.y = (int)(center.y + distBewteenCircle * Math.sin(Math.PI * angle / 180));
        LogUtil.d(TAG, "new View center is (" + center.x + "," + center.y);
        LogUtil.d(TAG,
                "dist " + dip2px(2) + "mRate.r" + mRate.getW() / 2 + "view.r" + view.getW() / 2
                        + "distance " + distBewteenCircle);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                view.getW(), view.getH());
        params.leftMargin = center.x - view.getW() / 2;
        params.topMargin = center.y - view.getH() / 2;
        LogUtil.d(TAG, "angle " + angle + "sin"
                + Math.sin(Math.PI * angle / 180) + "cos"
                + Math.cos(Math.PI * angle / 180));
        LogUtil.d(TAG, "angle " + angle + "(" + params.leftMargin + ","
                + params.topMargin + ")");
        return params;
    }

    public int getWinW()
    {
        return dm.widthPixels;
    }

    public int getWinH()
    {
        return dm.heightPixels;
    }

    public void setRam(int precen)
    {
        mRam.setValue(precen);
    }

    public void setCpu(int precen)
    {
        // The CPU percentage is scaled to 80 percent before it is shown, so 50 is displayed as 40.
        mCpu.setValue((int)(precen * 0.8));
    }

    public void setRate(int rate)
    {
        mRate.setValue(rate);
    }

    public void setRpmValue(int rpmLv)
    {
        mRpm.setValue(rpmLv);
    }

    public void setOnlineState(boolean online)
    {
        mRate.setOnlineState(online);
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating; 2 dp
     * at density 2.75 gives 6.
     */
    public int dip2px(float dpValue)
    {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * 画边线
     * @param angle
     */
    private void drawLine(float angle)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white_20alpha));
        paint.setStrokeWidth(dip2px(1));
        // Draws a segment from the rate circle's edge (R1) outward by the gap dimension (R2) along
        // the angle, covering the space between the rate circle and the circle calcPos placed at
        // that angle; it uses the mCanvas stored by the current onDraw.
        Point center = new Point();
        center.x = getWinW() / 2;
        center.y = (int) (getResources().getDimension(R.dimen.home_rate_margintop) + mRate.getH() / 2);
        float dist = getResources().getDimension(R.dimen.home_circle_dist);
        float R1 = mRate.getR();
        float R2 = mRate.getR() + dist;
        int x1 = (int)(center.x + R1 * Math.cos((Math.PI * angle) / 180));
        int y1 = (int)(center.y + R1 * Math.sin((Math.PI * angle) / 180));
        int x2 = (int)(center.x + R2 * Math.cos((Math.PI * angle) / 180));
        int y2 = (int)(center.y + R2 * Math.sin((Math.PI * angle) / 180));
        mCanvas.drawLine(x1, y1, x2, y2, paint);
    }
}
