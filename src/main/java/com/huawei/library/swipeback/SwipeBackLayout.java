/*
 * Wraps an activity's content so it can be slid off to the right. attachToActivity moves the
 * decor's child into this frame and makes the window transparent. onInterceptTouchEvent watches
 * for a rightward drag that began in the edge strip; onTouchEvent then moves the content by
 * setting its translationX, and drawChild paints the shadow just left of it. On release the
 * gesture either hands control to the activity's onBackPressed or slides the content back with
 * restore. scrollToFinishActivity animates the content out and then finishes.
 */
package com.huawei.library.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.rumate.R;

/**
 * Holds an activity's decor content. A drag that starts within edge_size of the left edge moves
 * the page right; released past a third of the width (or flung right) it asks the activity to
 * go back, otherwise it slides home.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Release point as a share of the width: on a 1080 px wide layout, beyond 324 px.
     */
    private static final float FINISH_FRACTION = 0.3f;

    /**
     * Duration of every slide, whether out or home.
     */
    private static final int ANIMATION_MS = 250;

    private Activity mActivity;

    private View mContentView;

    private boolean mEnable = true;

    /**
     * Width in pixels of the strip at the left edge where a drag may begin; 0 if the style sets
     * none.
     */
    private final int mEdgeSize;

    private final Drawable mShadowLeft;

    private final int mTouchSlop;

    /**
     * Four times the system minimum, so only a quick rightward flick counts as a fling.
     */
    private final int mMinFlingVelocity;

    private VelocityTracker mVelocityTracker;

    private float mDownX;

    private float mDownY;

    /** True from a down on the edge until the gesture is taken or given up. */
    private boolean mEdgeTouched;

    /**
     * True once the drag is claimed; from then on, events come to onTouchEvent.
     */
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.SwipeBackLayout,
                R.attr.SwipeBackLayoutStyle, R.style.SwipeBackLayout);
        mEdgeSize = a.getDimensionPixelSize(R.styleable.SwipeBackLayout_edge_size, 0);
        mShadowLeft = a.getDrawable(R.styleable.SwipeBackLayout_shadow_left);
        a.recycle();
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        setWillNotDraw(false);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Moves the decor's child into this layout; the page keeps the theme's window background. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowBackground});
        // Resource id of the theme's windowBackground, or 0 when it is not a resource.
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            // The page takes the window's background so it stays opaque once the window itself is
            // made transparent.
            decorChild.setBackgroundResource(background);
        }
        // A colour of 0 is fully transparent, so whatever lies behind the activity shows as the
        // page slides away.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The child must leave the decor before it can be added here, since a view has one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        int width = getWidth();
        // With nothing attached or laid out there is nothing to animate, so the activity finishes
        // at once.
        if (mContentView == null || width == 0) {
            mActivity.finish();
            return;
        }
        int shadow = mShadowLeft == null ? 0 : mShadowLeft.getIntrinsicWidth();
        // Slides past the width plus the shadow's width so the shadow leaves the screen too: width
        // 1080 with a 30 px shadow ends at 1110.
        slideTo(width + shadow, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mActivity.finish();
                // Zero animations stop a system exit transition from playing after the slide.
                mActivity.overridePendingTransition(0, 0);
            }
        });
    }

    public void restore() {
        // Animates only when the page has actually been moved.
        if (mContentView != null && mContentView.getTranslationX() != 0) {
            slideTo(0, null);
        }
    }

    private void slideTo(float x, AnimatorListenerAdapter listener) {
        // setListener(null) also clears a listener left from an earlier slide; the update listener
        // invalidates each frame so the shadow follows.
        mContentView.animate().translationX(x).setDuration(ANIMATION_MS).setListener(listener)
                .setUpdateListener(a -> invalidate()).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Only a down within edge_size px of the left edge can start a drag.
                mEdgeTouched = mDownX <= mEdgeSize;
                mDragging = false;
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mEdgeTouched && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // Restarting the origin here makes the page begin at translation 0 instead of
                    // jumping by the slop.
                    mDownX = ev.getX();
                }
                trackVelocity(ev, false);
                break;
            default:
                // Up, cancel and other actions end the edge touch, so a new down is needed.
                mEdgeTouched = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            // A down on the edge over a part of the page that takes no touches comes here.
            return onInterceptTouchEvent(ev) || (mEnable && mEdgeTouched);
        }
        trackVelocity(ev, false);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Follows the finger from the claim point and never moves the page left of 0.
                mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // 1000 gives velocity in pixels per second; positive x points right.
                mVelocityTracker.computeCurrentVelocity(1000);
                boolean fling = mVelocityTracker.getXVelocity() > mMinFlingVelocity;
                // A cancel always slides home; an up finishes on a fling or when the page is past
                // the fraction.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (fling || mContentView.getTranslationX() > getWidth() * FINISH_FRACTION)) {
                    // The activity decides: BaseActivity slides out, a screen with unsaved
                    // changes calls restore() and asks first.
                    mActivity.onBackPressed();
                } else {
                    restore();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        // Obtained on first use and reused afterwards; a down clears what the last gesture
        // recorded.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        float left = child.getTranslationX();
        // Drawn only for the moved page: at translation 200 with a 30 px shadow, the bounds run
        // from 170 to 200 across the page's height.
        if (child == mContentView && left > 0 && mShadowLeft != null) {
            int l = (int) left;
            mShadowLeft.setBounds(l - mShadowLeft.getIntrinsicWidth(), child.getTop(), l,
                    child.getBottom());
            mShadowLeft.draw(canvas);
        }
        return ret;
    }
}
