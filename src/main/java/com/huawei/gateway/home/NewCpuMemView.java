/*
 * Draws a small circular gauge with a percentage value and a label, used for CPU and memory. It
 * extends BaseCircleView: init sets the geometry and base paint, and drawBackgroud draws an outer
 * ring, a filled inner disc and a track arc. drawSpecial draws the progress arc over the track,
 * then the number, a percent sign and the label. setValue stores the percentage and requests a
 * redraw.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;

import com.huawei.rumate.R;

public class NewCpuMemView extends BaseCircleView
{
    protected int mPercent = 0;

    protected String mName = "";

    public NewCpuMemView(Context context, int bg)
    {
        super(context, bg);
    }

    public NewCpuMemView(Context context, String name, int bg)
    {
        super(context, bg);
        mName = name;
        // "MEM" in any letter case is replaced by the localized memory label; other names are
        // shown as given.
        if ("MEM".equalsIgnoreCase(mName))
        {
            mName = getResources().getString(R.string.home_memory);
        }
    }

    @Override
    public void init()
    {
        // The progress arc starts where the track starts and covers its full 180 degrees at 100
        // percent.
        mDeAngle = 90;
        mBgStartAngle = 180;
        mBgSweepAngle = 180;
        mStartAngle = 180;
        mSweepAngle = 0;
        mProMargin = 6;
        mProCount = 4;
        mProSpace = 4;
        // The box is the outer diameter plus 2 dp; mMaxR is half of the outer diameter truncated
        // to int.
        mLayoutWidth = (int) (getResources()
                .getDimension(R.dimen.home_cpu_mem_outer_radiu) + dip2px(2));
        mLayoutHeight = mLayoutWidth;
        mMaxR = (int) getResources()
                .getDimension(R.dimen.home_cpu_mem_outer_radiu) / 2;
        mCenter = new Point();
        mCenter.set(mLayoutWidth / 2, mLayoutWidth / 2);
        mProgressWidth = dip2px(2);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(
                getContext().getResources().getColor(R.color.white_70alpha));
    }

    @Override
    public void drawBackgroud()
    {
        if (null != mCanvas)
        {
            int R1 = (int) getResources()
                    .getDimension(R.dimen.home_cpu_mem_outer_radiu) / 2;
            int R2 = (int) getResources()
                    .getDimension(R.dimen.home_cpu_mem_medium_radiu) / 2;
            int R3 = (int) getResources()
                    .getDimension(R.dimen.home_cpu_mem_inner_radiu) / 2;
            // The progress radius sits 1 dp inside the medium circle, and drawSpecial reads mProR
            // from here.
            mProR = R2 - dip2px(1);
            setCirclePaint();
            mPaint.setColor(
                    getResources().getColor(R.color.white_20alpha));
            drawCircle(mCenter, R1, dip2px(1));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(
                    getResources().getColor(R.color.white_10alpha));
            drawCircle(mCenter, R2);
            setProPaint();
            drawArc(mCenter, mProR, mBgStartAngle, mBgSweepAngle, mProgressWidth);
        }
    }

    @Override
    public void drawSpecial()
    {
        // Uses integer arithmetic: 40 percent gives 40 * 180 / 100 = 72 degrees.
        mSweepAngle = mPercent * mBgSweepAngle / 100;
        setProPaint();
        mPaint.setColor(
                getResources().getColor(R.color.rate_pro_color));
        drawArc(mCenter, mProR, mBgStartAngle, mSweepAngle, mProgressWidth);
        drawText();
    }

    @Override
    public void setValue(int value)
    {
        mPercent = value;
        invalidate();
    }

    public void drawText()
    {
        int valueSize = 22;
        int presentSize = 10;
        int lableSize = 9;
        int rateX = mCenter.x;
        // The baseline is 3 dp below center. The number is centered and nudged 2 dp left, the "%"
        // follows it, raised toward the top of the digits, and the label is centered below.
        int rateY = mCenter.y + dip2px(3);
        String value = String.valueOf(mPercent);
        setTextPaint();
        mPaint.setTextSize(dip2px(valueSize));
        int valueW = (int) getStringW(mPaint, value);
        int valueLeft = rateX - valueW / 2 - dip2px(2);
        mCanvas.drawText(value, valueLeft, rateY, mPaint);
        mPaint.setTextSize(dip2px(presentSize));
        mPaint.setColor(getResources().getColor(R.color.white_65alpha));
        int percenLeft = valueLeft + valueW;
        // At density 2, the 44 px value size and 20 px percent size put the percent baseline at
        // rateY - 11 - 10 = rateY - 21.
        int percenTop = rateY - dip2px(valueSize) / 4 - dip2px(presentSize) / 2;

        mCanvas.drawText("%", percenLeft, percenTop, mPaint);

        mCanvas.drawPoint(rateX, rateY, mPaint);

        mPaint.setTextSize(dip2px(lableSize));
        mPaint.setColor(getResources().getColor(R.color.white_65alpha));
        float tw = getStringW(mPaint, mName);
        int lableLeft = (int) (rateX - tw / 2.0f);
        // At density 2, the 44 px value size and 18 px label size put the label baseline at rateY
        // + 22 + 9 = rateY + 31.
        int lableTop = dip2px(valueSize) / 2 + rateY + dip2px(lableSize) / 2;
        mCanvas.drawText(mName, lableLeft, lableTop, mPaint);
    }
}
