/*
 * Handles one touch at a time. onInterceptTouchEvent records where the finger went down and which
 * row's front view is under it, and closes any other open row. Once startsSwipe accepts a move,
 * onTouchEvent drags that front view between 0 and -maxOffset. On lift, slide animates the row
 * fully open or closed and updates openPosition and openFront. performItemClick then uses these to
 * tell front taps, back taps and closing taps apart, and the listener hears of each step.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.huawei.rumate.R;

/**
 * A list whose rows slide left to show a back view (e.g. delete) under their front view. Rows
 * carry both views, named by the swipeFrontView and swipeBackView attributes; swipeOffsetLeft is
 * what stays of the front view when a row is open. One row is open at a time.
 */
public class SwipeListView extends ListView {
    private int frontId;

    /**
     * Slide duration in milliseconds for slide's animation; 200 when the attribute is absent.
     */
    private int animationTime;

    /**
     * In pixels, as returned by getDimension.
     */
    private float offsetLeft;

    private int touchSlop;

    private SwipeListViewListener listener;

    private float downX;

    private float downY;

    /**
     * Meaningful only from an ACTION_DOWN to the end of that gesture.
     */
    private int downPosition = INVALID_POSITION;

    private View downFront;

    /**
     * Set by startsSwipe and cleared when the gesture ends; while it is true, onTouchEvent moves
     * the row instead of the list.
     */
    private boolean swiping;

    private int openPosition = INVALID_POSITION;

    /**
     * Set and cleared together with openPosition.
     */
    private View openFront;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        frontId = ta.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
        offsetLeft = ta.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
        animationTime = ta.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 200);
        ta.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    public int getOpenPosition() {
        return openPosition;
    }

    /** Slides the open row back at once, e.g. before the rows are bound again. */
    public void closeOpenedItems() {
        if (openFront != null) {
            // Snaps back without animation and without calling the listener.
            openFront.setTranslationX(0);
        }
        openFront = null;
        openPosition = INVALID_POSITION;
    }

    private float maxOffset() {
        // For example, a width of 1080 with offsetLeft 300 gives 780 pixels of travel; it is never
        // negative.
        return Math.max(0, getWidth() - offsetLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                // pointToPosition counts adapter positions while getChildAt counts visible
                // children, so position 12 with 10 as first visible is child 2.
                View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                downFront = row == null ? null : row.findViewById(frontId);
                // Touching elsewhere closes the open row; a touch on the open row leaves it open
                // so it can be dragged back or clicked.
                if (openPosition != INVALID_POSITION && downPosition != openPosition) {
                    slide(openFront, openPosition, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning true in the MOVE case takes the gesture from the children; otherwise the
        // list's normal handling decides.
        return super.onInterceptTouchEvent(ev);
    }

    /** A move mostly sideways past the slop over a row starts a swipe. */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (downFront != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
            // Keeps an enclosing scroll container from taking the gesture once it has turned
            // sideways.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) {
                // The second argument is always 0; the third is true for a move to the right.
                listener.onStartOpen(downPosition, 0, ev.getX() > downX);
            }
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            // Rows take no touches, so the moves come here rather than through interception.
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !startsSwipe(ev)) {
                return super.onTouchEvent(ev);
            }
            // obtain copies the event, so the original stays a MOVE and drives the drag below.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);  // the list lets go of the touch: no tap, no scroll
        }
        // An open row's drag starts from its open spot. For example, with maxOffset 780, moving an
        // open row right by 300 gives x = -480; x is clamped to between -780 and 0.
        float base = downPosition == openPosition ? -maxOffset() : 0;
        float x = Math.max(-maxOffset(), Math.min(0, base + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downFront.setTranslationX(x);
                if (listener != null) {
                    listener.onMove(downPosition, x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the way the row opens, otherwise it falls back.
                slide(downFront, downPosition, x < -maxOffset() / 2);
                swiping = false;
                break;
            default:
                break;
        }
        // Every event of a swipe is consumed, so the list neither scrolls nor clicks during it.
        return true;
    }

    private void slide(View front, int position, boolean open) {
        if (front == null) {
            return;
        }
        // The state below changes at once, not when the animation ends.
        front.animate().translationX(open ? -maxOffset() : 0).setDuration(animationTime);
        if (open) {
            openFront = front;
            openPosition = position;
        } else if (position == openPosition) {
            openFront = null;
            openPosition = INVALID_POSITION;
        }
        if (listener != null) {
            if (open) {
                listener.onOpened(position, false);
            } else {
                listener.onClosed(position, false);
            }
        }
    }

    /**
     * A tap on an open row hits its back view (or closes it when it lands on what is left of the
     * front view); a tap on a closed row is a front view click.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // With no listener, or on a footer row, the normal item click runs; with 11 items and one
        // footer, position 10 is the footer.
        if (listener == null || position >= getCount() - getFooterViewsCount()) {
            return super.performItemClick(view, position, id);
        }
        if (position == openPosition) {
            // downX comes from the last ACTION_DOWN; past offsetLeft the tap landed on the
            // uncovered back view. Either way the row then closes.
            if (downX > offsetLeft) {
                listener.onClickBackView(position);
            }
            slide(openFront, position, false);
        } else {
            listener.onClickFrontView(position);
        }
        return true;
    }
}
