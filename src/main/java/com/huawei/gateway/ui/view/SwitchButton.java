/*
 * Draws an on/off toggle from fixed bitmaps and flips it when a touch is released. A status field
 * adds two transition states, on-going and off-going, which are entered through switching,
 * setOning or setOffing. While the switch is in either state, touches are refused and a pressed
 * background with an active thumb is drawn. setChecked is the only method that returns the status
 * to normal. Changes of the checked value, whether made by touch or by setChecked, are reported to
 * a single registered listener.
 */
package com.huawei.gateway.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class SwitchButton extends View implements View.OnTouchListener {
    public static final int STATUS_NORMAL = 0;

    public static final int STATUS_ONING = 1;

    public static final int STATUS_OFFING = 2;

    private static final String TAG = "SwitchButton";

    private Bitmap mOnBg;

    private Bitmap mOffBg;

    private Bitmap mOn;

    private Bitmap mOff;

    private Bitmap mIng;

    /**
     * Checked value drawn when status is normal; flipped by a touch release and set by setChecked.
     */
    private boolean mNowChecked = false;

    private boolean enableTouch = true;

    /**
     * Holds one of the three STATUS constants; anything other than STATUS_NORMAL makes isChangeing
     * true and blocks touch.
     */
    private int status = STATUS_NORMAL;

    private Bitmap mOffingBg;

    private Bitmap mOningBg;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * All bitmaps are decoded once here, and onDraw and onMeasure read them directly on every
     * pass.
     */
    private void init() {
        mOnBg = BitmapFactory.decodeResource(getResources(),
                R.drawable.on);
        mOffBg = BitmapFactory.decodeResource(getResources(),
                R.drawable.off);
        mOff = BitmapFactory.decodeResource(getResources(),
                R.drawable.on_);
        mOn = BitmapFactory.decodeResource(getResources(),
                R.drawable.on_);
        mIng = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_thumb_active_pressed_emui);
        mOffingBg = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_bg_off_press_emui);
        mOningBg = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_bg_on_press_emui);

        setOnTouchListener(this);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        // Transition states are checked before mNowChecked, so a pending switch is drawn even
        // though the checked value has not changed yet.
        if (isOning()) {
            LogUtil.e(TAG, "onDraw isOning()");
            canvas.drawBitmap(mOningBg, 1.0f, 7.0f, paint);
            // Places the thumb against the right edge of the background: for a 100-pixel
            // background and a 40-pixel thumb, x is 100 - 40 + 6 - 3 = 63.
            float x = mOningBg.getWidth()
                    - mIng.getWidth()
                    + 6 - 3;

            canvas.drawBitmap(mIng, x, 7.0f, paint);
        } else if (isOffing()) {
            LogUtil.e(TAG, "onDraw isOffing()");
            canvas.drawBitmap(mOffingBg, 4.0f, 6.0f, paint);
            float x = mOffingBg.getWidth()
                    - mIng.getWidth();

            canvas.drawBitmap(mIng, 3.0f, 5.0f, paint);
        } else {
            if (!mNowChecked) {
                canvas.drawBitmap(mOffBg, 4.0f, 6.0f, paint);
                float x = mOffBg.getWidth()
                        - mOff.getWidth();

                canvas.drawBitmap(mOff, 3.0f, 5.0f, paint);
            } else {
                canvas.drawBitmap(mOnBg, 1.0f, 7.0f, paint);
                // Uses the same right-edge placement as the on-going case, here with the resting
                // on bitmaps.
                float x = mOnBg.getWidth()
                        - mOn.getWidth()
                        + 6 - 3;

                canvas.drawBitmap(mOn, x, 7.0f, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size the parent offers is replaced by the off background width plus 5 and the off
        // thumb height plus 4, which leaves room for the fixed draw offsets.
        setMeasuredDimension(mOffBg.getWidth() + 5, (mOff.getHeight() + 4));
    }

    public void setTouchable(boolean enable) {
        enableTouch = enable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While a transition is pending the event is not consumed, so the switch can't be toggled
        // until setChecked ends the transition.
        if (isChangeing()) {
            LogUtil.e(TAG, "onTouch isChangeing()");
            return false;
        }
        if (enableTouch) {
            switch (event.getAction()) {
            // Ignore presses outside the switch background
            case MotionEvent.ACTION_DOWN:
                if (event.getX() > mOnBg.getWidth() || event.getY() > mOnBg.getHeight()) {
                    return false;
                }
                break;
            // On release, toggle the switch state
            case MotionEvent.ACTION_UP:
                // The value flips only on ACTION_UP; any other action, such as a move, just
                // redraws and consumes the event.
                boolean LastChoose = mNowChecked;
                if (!mNowChecked) {
                    mNowChecked = true;
                } else {
                    mNowChecked = false;
                }
                // isChgLsnOn is set only by setOnChangedListener, so touch changes are reported
                // only after a listener has been registered.
                if (isChgLsnOn && LastChoose != mNowChecked) {
                    mChgLsn.OnChanged(mNowChecked);
                }
                break;

            }
            invalidate();
            return true;
        }
        return false;

    }

    /**
     * Enters the transition toward the opposite of the current value: checked goes to off-going
     * and unchecked goes to on-going. The value itself stays unchanged until setChecked is called.
     */
    public void switching() {
        status = mNowChecked ? STATUS_OFFING : STATUS_ONING;
        invalidate();
    }

    public void setOning() {
        status = STATUS_ONING;
        invalidate();
    }

    public void setOffing() {
        status = STATUS_OFFING;
        invalidate();
    }

    private boolean isOning() {
        return status == STATUS_ONING;
    }

    private boolean isOffing() {
        return status == STATUS_OFFING;
    }

    public boolean isChangeing() {
        return status == STATUS_ONING || status == STATUS_OFFING;
    }

    public void setChecked(boolean check) {
        // Always ends any transition state and redraws. The listener is notified only when the
        // value actually changes.
        status = STATUS_NORMAL;
        LogUtil.e(TAG, "setChecked status = " + status);
        if (mNowChecked != check) {
            mNowChecked = check;
            // Unlike the touch path, this checks the listener reference directly, so calling
            // setChecked before any registration changes the value without a notification.
            if (mChgLsn != null) {
                mChgLsn.OnChanged(check);
            }
        }
        invalidate();
    }

    private OnChangedListener mChgLsn;

    private boolean isChgLsnOn = false;

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnChangedListener(OnChangedListener l) {
        isChgLsnOn = true;
        mChgLsn = l;
    }

    public boolean isCheck() {
        return mNowChecked;
    }

    public interface OnChangedListener {
        public void OnChanged(boolean CheckState);
    }

}
