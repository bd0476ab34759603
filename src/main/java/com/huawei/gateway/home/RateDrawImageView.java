/*
 * Custom ImageView that prints the current upload and download rates as text inside an area fitted
 * to the view's smaller side. update turns raw rate values into display strings and unit labels,
 * stores a log-scaled degree for each and requests a redraw. onDraw then places a green marker
 * with the upload text near the top and an orange marker with the download text near the bottom.
 * setOnline turns that drawing on or off, setShowRate blanks the text, and the text and marker
 * sizes come from the Rateview attributes read in the constructor.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class RateDrawImageView extends ImageView {

    /**
     * Upper ends of the log scale in calcDegree for upload and download; larger rates are clamped
     * to MAX_DEGREE.
     */
    private static final int MAX_UP = 10*1024;

    private static final int MAX_DOWN = 100*1024;

    /**
     * Inset in dp between the view edge and the ring; onDraw also uses it as the stroke width and
     * to place the markers.
     */
    private static final int OFFSET = 19;

    private static final int MAX_DEGREE = 159;

    // rate drawing information

    int upRate = 0;

    /**
     * Like upRate, holds a degree from 0 to MAX_DEGREE computed by update, not a rate.
     */
    int downRate = 0;

    /**
     * Display strings and unit labels written by update; onDraw blanks them when isShowRate is
     * false, and the next update writes them again.
     */
    String upRateKb = "0";

    String downRateMb = "0";

    String unitUp = " KB/s";

    String unitDown = " MB/s";

    private boolean isShowRate = true;

    Handler handler;

    private final Context context;

    private float rateSize = 0;

    private float unitSize = 0;

    private float circleRadius = 0;

    private boolean isOnline = true;

    private PathEffect ratePE = new DashPathEffect(new float[]{5,6,5,6}, 0);

    private PathEffect degreePE = new DashPathEffect(new float[]{1,10,1,10}, 0);

    public RateDrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        isOnline = true;
        isShowRate = true;

        // Rateview attributes: rate text size, unit text size, circle radius
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.Rateview);
        // Indices 0 to 2 of the Rateview styleable; when an attribute is missing, the default is
        // used as raw pixels.
        rateSize = mTypedArray.getDimension(0, 40);
        unitSize = mTypedArray.getDimension(1, 10);
        circleRadius = mTypedArray.getDimension(2, 5.0f);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int centerx = this.getWidth() / 2;
        int centery = this.getHeight() / 2;

        Paint paint = new Paint();
            paint.setAntiAlias(true);

            paint.setStyle(Paint.Style.STROKE);
            paint.setARGB(0x4C, 255, 255, 255);

        // Divide line width
            float dividWidth = dip2px(context, 3);

        // Circle shadow width

            float circlewidth = dip2px(context, OFFSET);

            paint.setStrokeWidth(dip2px(context, OFFSET));

            // Example: a 300 by 400 view at density 2 gives an offset of 38 px and a radius of 150
            // - 38 = 112, using the smaller side so the ring fits.
            int offset = dip2px(context, OFFSET);
            int minsize = this.getHeight();
            if (minsize > this.getWidth()) {
                minsize = this.getWidth();
            }
            int radius = minsize / 2 - offset;

            RectF oval = new RectF(centerx-radius,centery-radius,
                    centerx+radius, centery+radius);

            int angle = (upRate/11 + 1) * 11;
            if (upRate == 0) {
            }

            int angle2 = (downRate/11 + 1) * 11;
            if (downRate == 0) {
            }

        // drawing number information

        int angleUpRateFlagY = centery - radius + offset * 2;
        // The markers sit two offsets inside the ring; with centery 200, radius 112 and offset 38,
        // the top one is at y 164 and the bottom one at y 236.
        int angleDownRateFlagY = centery + radius - offset * 2;

        if (isOnline) {
            // rate point
            paint.setARGB(255, 101, 244, 82);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerx, centery - radius + offset * 2, circleRadius, paint);
            paint.setARGB(255, 243, 96, 24);
            canvas.drawCircle(centerx, centery + radius - offset * 2, circleRadius, paint);

            Rect bounds = new Rect();
            String str = String.valueOf(upRateKb);
            String str2 = String.valueOf(downRateMb);

            // Blanking also overwrites the unit fields, which stay empty until update sets them
            // again.
            if (!isShowRate) {
                str = "";
                str2 = "";
                unitUp = "";
                unitDown = "";
            }

            paint.setTypeface(Typeface.DEFAULT);

            // draw content of rate detail is here.
            paint.setPathEffect(null);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(rateSize);
                paint.setColor(0xffffffff);
                float w = paint.measureText(str);
                paint.getTextBounds(str, 0, str.length(), bounds);
                int upRateHeight = bounds.bottom - bounds.top;
                int w2 = bounds.right - bounds.left;
                // Upload text goes below the top marker: the rate's baseline sits 20 dp plus its
                // measured height lower, and the unit follows 5 dp further plus its own height.
                canvas.drawText(str, centerx, angleUpRateFlagY + dip2px(context, 20) + upRateHeight, paint);

                paint.setTextSize(unitSize);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xffffffff);
                w = paint.measureText(unitUp);
                paint.getTextBounds(unitUp, 0, unitUp.length(), bounds);
                int upUnitHeight = bounds.bottom - bounds.top;
                canvas.drawText(unitUp, centerx, angleUpRateFlagY + dip2px(context, 25) + upRateHeight + upUnitHeight, paint);

                paint.setTextSize(unitSize);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xffffffff);
                w = paint.measureText(unitDown);
                paint.getTextBounds(unitDown, 0, unitDown.length(), bounds);
                int downUnitHeight = bounds.bottom - bounds.top;
                // Download text stacks upward from the bottom marker: the unit sits 20 dp above
                // it, and the rate sits 25 dp plus the unit's height above it.
                canvas.drawText(unitDown, centerx, angleDownRateFlagY - dip2px(context, 20), paint);

                paint.setTextSize(rateSize);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xffffffff);
                w = paint.measureText(str2);
                paint.getTextBounds(str2, 0, str2.length(), bounds);
                int downRateHeight = bounds.bottom - bounds.top;
                canvas.drawText(str2, centerx, angleDownRateFlagY - dip2px(context, 25) - downUnitHeight, paint);

        }

        // The ImageView drawable is painted after the text, so it lies on top of it.
        super.onDraw(canvas);
    }

    /**
     * Rounds to the nearest pixel; 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void update(int up, int down) {
        LogUtil.v("CANVAS", "update rate " + up + " " + down);

        setShowRate(true);

        upRate = calcUpDegree(up);
        downRate = calcDownDegree(down);

        // Inputs are multiplied by 8 and labelled Kb/s; above 1024 they are divided by 1024 and
        // shown with one decimal in the default locale as Mb/s. For example, up 200 gives 1600,
        // shown as 1.6 Mb/s, and down 100 gives 800 Kb/s.
        int upRateTmp = up * 8;
        if (upRateTmp > 1024) {
            unitUp = " Mb/s";
            upRateKb = String.format("%.1f", (double) upRateTmp / 1024);
        } else {
            unitUp = " Kb/s";
            upRateKb = String.valueOf(upRateTmp);
        }

        int downRateTmp = down * 8;
        if (downRateTmp > 1024) {
            unitDown = " Mb/s";
            downRateMb = String.format("%.1f", (double) downRateTmp / 1024);
        } else {
            unitDown = " Kb/s";
            downRateMb = String.valueOf(downRateTmp);
        }

        this.postInvalidate();
        this.invalidate();
    }

    private int calcUpDegree(int up) {
        return calcDegree(up, MAX_UP);
    }

    private int calcDownDegree(int down) {
        return calcDegree(down, MAX_DOWN);
    }

    /**
     * Calculat degree using logarithmic function.
     * 
     * @param n The speed value.
     * @param max N max value of speed.
     * @return degree.
     */
    private int calcDegree(int n, int max) {
        // Rates below 1 map to 0, and since log(1) is 0 a rate of 1 also maps to 0.
        if (n < 1) {
            return 0;
        }

        // Calculat degree using logarithmic function. y = log(n)/log(max)
        int degree = (int) (((double) MAX_DEGREE*(Math.log(n))/(Math.log(max))));

        // Don't over max degree.
        if (degree > MAX_DEGREE) {
            degree = MAX_DEGREE ;
        }
        // Example: n 1024 with max 10240 gives 159 * 6.93 / 9.23, about 119.35, truncated to 119.
        return degree;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Redraws at once; when offline, onDraw draws only the ImageView's drawable.
     */
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
        this.postInvalidate();
        this.invalidate();
    }

    private int sp2px(float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public boolean isShowRate() {
        return isShowRate;
    }

    /**
     * Requests no redraw, so the change shows on the next draw; update always sets it back to
     * true.
     */
    public void setShowRate(boolean isShowRate) {
        this.isShowRate = isShowRate;
    }

}
