/*
 * Holds the wheel's position as a current index plus a pixel offset, and changes it only through
 * scrollItems, which every drag step and every animation frame goes through. Drags feed it the
 * finger's movement directly. A release either starts a fling or, if slow, calls justify, and both
 * run as Scroller animations stepped frame by frame by mScrollStep. When an animation ends away
 * from rest, mScrollStep calls justify, so the wheel keeps settling until the offset is zero.
 * onDraw reads the index and offset to place the rows, and the adapter supplies the count, the
 * texts and the longest text length.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.huawei.rumate.R;

/**
 * A vertical picker showing five items of its adapter, the current one in the middle band. The
 * user drags or flings it; when it stops, the item nearest the band becomes current. A cyclic
 * wheel runs on past the last item to the first.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private static final int JUSTIFY_MS = 200;

    private WheelAdapter mAdapter;

    private int mCurrentItem = 0;

    private boolean mCyclic = false;

    /** How far, in pixels, the items sit below their rest places; under one item height. */
    private int mOffset = 0;

    /**
     * Twice the 20sp text size, set once in the constructor; it is the unit for scrolling, drawing
     * and measuring.
     */
    private final int mItemHeight;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Drawable mBackground;

    private final Drawable mCenterBand;

    private final Scroller mScroller;

    private final int mMinFlingVelocity;

    private VelocityTracker mVelocityTracker;

    private float mLastY;

    /**
     * The Scroller's Y at the previous frame; the Scroller counts from 0, so each animation sets
     * this to 0 before it starts and every frame passes on only the change.
     */
    private int mLastScrollY;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset must run first so getCurrY holds this frame's position; only the
            // difference from the last frame goes to scrollItems.
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            scrollItems(y - mLastScrollY);
            mLastScrollY = y;
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mOffset != 0) {
                // A fling can stop between two items; justify's own scroll ends with the offset at
                // zero, so the loop then stops.
                justify();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF333333);
        mItemHeight = (int) (textSize * 2);
        mBackground = getResources().getDrawable(R.drawable.wheel_bg);
        mCenterBand = getResources().getDrawable(R.drawable.wheel_val);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // The offset is cleared first so a half-scrolled position is not carried over to new
        // items; requestLayout is needed because the width depends on the adapter's longest item.
        mOffset = 0;
        // the current item is brought into the new adapter's range
        setCurrentItem(mCurrentItem);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are clamped on a plain one. */
    public void setCurrentItem(int index) {
        // With no adapter or no items the index is left as it is, so a later setAdapter can still
        // apply it.
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // A running fling or justify is stopped, or its next frame would move the wheel off the
        // new item.
        mScroller.forceFinished(true);
        mOffset = 0;
        // With 10 items, a cyclic wheel turns 12 into 2 and -1 into 9, while a plain one clamps 12
        // to 9 and -1 to 0.
        mCurrentItem = mCyclic ? ((index % count) + count) % count
                : Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for at least two characters at the width of a digit, plus one item height of margin
        // on each side; resolveSize lets the parent's limits win.
        int length = mAdapter == null ? 2 : Math.max(2, mAdapter.getMaximumLength());
        int width = (int) (mPaint.measureText("0") * length) + mItemHeight * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int center = getHeight() / 2;
        mBackground.setBounds(0, 0, width, getHeight());
        mBackground.draw(canvas);
        // The midpoint of ascent and descent; subtracting it below centres the glyphs on y instead
        // of putting the baseline there.
        float textMiddle = (mPaint.ascent() + mPaint.descent()) / 2;
        // With five visible rows this runs from -3 to 3: the extra row on each side fills the edge
        // while the offset shifts everything by up to an item height.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            String text = itemText(mCurrentItem + i);
            if (text == null) {
                continue;
            }
            float y = center + i * mItemHeight + mOffset;
            // Items fade as they move away from the middle band.
            float distance = Math.min(1f, Math.abs(y - center) / (mItemHeight * 2.5f));
            // Alpha runs from 255 in the band down to 51 at 2.5 rows or more; two rows out at
            // rest, distance 0.8 gives 255 × 0.36, stored as 91.
            mPaint.setAlpha((int) (255 * (1 - 0.8f * distance)));
            canvas.drawText(text, width / 2f, y - textMiddle, mPaint);
        }
        mCenterBand.setBounds(0, center - mItemHeight / 2, width, center + mItemHeight / 2);
        // Drawn after the texts, so the band lies on top of the middle row.
        mCenterBand.draw(canvas);
    }

    private String itemText(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        // On a plain wheel, out-of-range indexes give null and leave a blank row; on a cyclic one
        // they wrap, as -1 with 10 items gives 9.
        if (count == 0 || (!mCyclic && (index < 0 || index >= count))) {
            return null;
        }
        return mAdapter.getItem(((index % count) + count) % count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            // Returning false when there is nothing to show lets the touch go to other views.
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                removeCallbacks(mScrollStep);
                mLastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down gives a positive dy, which brings earlier items toward the
                // band.
                scrollItems((int) (event.getY() - mLastY));
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; the tracker is recycled here and obtained anew on
                // the next gesture.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollY = 0;
                    // The fling starts at 0 with bounds far beyond any real distance, so it ends
                    // only when it slows to a stop.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2,
                            Integer.MAX_VALUE / 2);
                    postOnAnimation(mScrollStep);
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the items down by dy pixels (up when negative), changing the current item. */
    private void scrollItems(int dy) {
        int count = mAdapter.getItemsCount();
        mOffset += dy;
        // Integer division truncates toward zero, so the leftover offset keeps its sign and stays
        // under one item height. With 80-pixel items, offset 30 plus dy 100 gives 130: one step
        // back to the previous item, leaving offset 50. Offset -30 plus dy -100 moves one item
        // forward, leaving offset -50.
        int steps = mOffset / mItemHeight;
        int item = mCurrentItem - steps;
        mOffset -= steps * mItemHeight;
        if (mCyclic) {
            item = ((item % count) + count) % count;
        } else if (item <= 0 && (item < 0 || mOffset > 0)) {
            item = 0;
            mOffset = 0;
        } else if (item >= count - 1 && (item > count - 1 || mOffset < 0)) {
            item = count - 1;
            mOffset = 0;
        }
        mCurrentItem = item;
        invalidate();
    }

    /** Slides to the item nearest the middle band. */
    private void justify() {
        if (mOffset == 0) {
            return;
        }
        int dy = -mOffset;
        // Past half an item the wheel goes on to the neighbour instead of back. With 80-pixel
        // items, offset 50 gives dy 30, which reaches 80 and one item back; offset 30 gives dy -30
        // and stays on the current item.
        if (Math.abs(mOffset) > mItemHeight / 2) {
            dy += mOffset > 0 ? mItemHeight : -mItemHeight;
        }
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, dy, JUSTIFY_MS);
        postOnAnimation(mScrollStep);
    }
}
