/*
 * Implements pull-to-refresh as a vertical LinearLayout holding a zero-height header above a frame
 * that wraps the subclass's scrollable view. Touches go to the child until onInterceptTouchEvent
 * sees a downward, mostly vertical move past the touch slop while isReadyForPull holds. From then
 * on, onTouchEvent sizes the header to follow the finger and moves a small state machine through
 * setState. setState is the one place that updates the header's look and height and calls the
 * listener. While refreshing, every touch goes to the child, and only onRefreshComplete closes the
 * header again.
 */
package com.huawei.library.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.rumate.R;

/**
 * A scrollable view with a refresh header above it. Dragging down while the view is at its top
 * opens the header (at half the finger's distance); released once fully open it refreshes: the
 * header stays with a spinner and the listener's onRefresh is called until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Divides the finger's travel: a 300 px drag opens the header 150 px.
     */
    private static final float FRICTION = 2.0f;

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * Changed only through setState; REFRESHING also turns off all the touch handling below.
     */
    private State mState = State.RESET;

    private final T mRefreshableView;

    private final FrameLayout mRefreshableViewWrapper;

    private final LoadingLayout mHeader;

    private OnRefreshListener<T> mOnRefreshListener;

    /**
     * Pixels a finger must move down before a pull counts as a drag, so taps and small jitters
     * still reach the child.
     */
    private final int mTouchSlop;

    private float mInitialX;

    private float mInitialY;

    /**
     * Set once a pull has been claimed from the child; cleared on down, up, cancel and other
     * actions.
     */
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The header reads these attributes in its constructor, so it must be built before the
        // array is recycled below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mHeader = new LoadingLayout(context, a);
        // Called from this constructor, before any subclass field initialisers have run, so
        // implementations must not rely on their own fields.
        mRefreshableView = createRefreshableView(context, attrs);
        if (a.hasValue(R.styleable.PullToRefresh_ptrRefreshableViewBackground)) {
            mRefreshableView.setBackgroundDrawable(
                    a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground));
        }
        a.recycle();
        // Height 0 keeps the header hidden until a pull; setHeaderHeight later edits this same
        // params object.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull opens the header. */
    protected abstract boolean isReadyForPull();

    /** The frame holding the refreshable view; an empty view goes in it too. */
    protected final FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Opens the header as refreshing and calls onRefresh, as a released pull does. */
    public final void setRefreshing(boolean doScroll) {
        // Does nothing if already refreshing, so onRefresh is not called a second time.
        if (!isRefreshing()) {
            setState(State.REFRESHING);
        }
    }

    public final void onRefreshComplete() {
        // Only leaves REFRESHING; calling it in any other state does not cut short a pull in
        // progress.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, the child keeps every touch, so the list can scroll under the open
        // header.
        if (isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                // The down point is the origin both for the slop test and for the header height in
                // onTouchEvent.
                mInitialX = event.getX();
                mInitialY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                // Claims the gesture only if the move is downward past the slop, steeper than it
                // is sideways, and the view is at its top. With slop 8 and the view at its top, dy
                // 20 and dx 5 is claimed, while dy 20 and dx 25 is left to the child.
                if (!mIsBeingDragged && dy > mTouchSlop
                        && dy > Math.abs(event.getX() - mInitialX) && isReadyForPull()) {
                    mIsBeingDragged = true;
                }
                break;
            default:
                // Up, cancel and pointer actions end any claim, so the next gesture starts fresh.
                mIsBeingDragged = false;
                break;
        }
        // Returning true makes the framework send the following events to onTouchEvent and a
        // cancel to the child.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the down, e.g. over an empty list's empty view.
                onInterceptTouchEvent(event);
                // Returning true asks for the rest of the gesture, which happens only when a pull
                // could start.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Reuses the intercept test to start the drag; while the view is ready, moves
                    // keep being taken even before the slop is passed.
                    return onInterceptTouchEvent(event) || isReadyForPull();
                }
                // Measured from the down point, halved and clamped at 0, so dragging back above
                // the start leaves the header closed.
                int distance = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
                setHeaderHeight(distance);
                // With a 120 px content size, a 260 px drag gives 130 and release-to-refresh,
                // while a 200 px drag gives 100 and pull-to-refresh.
                setState(distance >= mHeader.getContentSize()
                        ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only an up while fully pulled refreshes; a cancel, or an up short of the
                    // content size, closes the header.
                    setState(mState == State.RELEASE_TO_REFRESH
                            && event.getActionMasked() == MotionEvent.ACTION_UP
                            ? State.REFRESHING : State.RESET);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void setState(State state) {
        // Repeated states are ignored so each move does not redo the label and marker. RESET
        // always runs its branch, so it also closes the header when already reset.
        if (state == mState && state != State.RESET) {
            return;
        }
        mState = state;
        switch (state) {
            case RESET:
                setHeaderHeight(0);
                mHeader.reset();
                break;
            case PULL_TO_REFRESH:
                mHeader.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                mHeader.releaseToRefresh();
                break;
            default:
                // Opens the header to exactly its content size, however far the pull went, before
                // the listener runs. The listener is called synchronously here, also when reached
                // from setRefreshing.
                setHeaderHeight(mHeader.getContentSize());
                mHeader.refreshing();
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
                break;
        }
    }

    private void setHeaderHeight(int height) {
        // Edits the existing params in place; requestLayout makes the parent lay out again with
        // the new height.
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }
}
