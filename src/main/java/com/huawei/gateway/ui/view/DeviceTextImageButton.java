/*
 * Draws a filled circle centred in the view, with the current device count as centred white text.
 * updateDeviceNum stores the count, and invalidate schedules onDraw to paint it. The circle's size
 * comes from a dp resource converted by dip2px, so it does not follow the view's own size.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.huawei.rumate.R;

/**
 * The title bar's badge: the number of online devices in a filled circle whose diameter is
 * R.integer.device_num_radius dp.
 */
public class DeviceTextImageButton extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mDeviceNum = 0;

    public DeviceTextImageButton(Context context) {
        super(context);
        mCirclePaint.setColor(0xFFFF5A3C);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // A 10dp text size, for example 15 pixels at density 1.5.
        mTextPaint.setTextSize(dip2px(10, context));
    }

    /** For example 16dp at density 1.5 gives 24 pixels. */
    public static int dip2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    public void updateDeviceNum(int num) {
        mDeviceNum = num;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A resource value of 16 at density 2 gives 32 pixels, so the radius is 16.
        float radius = dip2px(getResources().getInteger(R.integer.device_num_radius),
                getContext()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // Centres the digits vertically on the circle's middle.
        float baseline = cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        // With an ascent of -11 and a descent of 3, the baseline sits 4 pixels below cy, so the
        // digits straddle the centre.
        canvas.drawText(String.valueOf(mDeviceNum), cx, baseline, mTextPaint);
    }
}
