/*
 * Adds the edge-swipe layer to any Activity and keeps its on/off setting, which may be set before
 * the layer exists. onPostCreate builds the layer, applies the stored setting and moves the
 * window's content into it. The other methods forward to the layer; until it exists, they fall
 * back to finishing or do nothing.
 */
package com.huawei.library.swipeback;

import android.app.Activity;
import android.os.Bundle;

/**
 * An Activity the user can close by dragging its page from the left edge. The drag layer goes
 * in after onCreate, so subclasses may request window features and set their content late.
 */
public class SwipeBackActivity extends Activity {

    /** Set by screens once save is pressed, so leaving no longer asks about unsaved changes. */
    protected boolean isSaveClicked = false;

    private SwipeBackLayout mSwipeBackLayout;

    /**
     * Kept here so a setSwipeBackEnable call made during onCreate still applies when the layer is
     * built.
     */
    private boolean mSwipeBackEnable = true;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.setEnableGesture(mSwipeBackEnable);
        mSwipeBackLayout.attachToActivity(this);
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.setEnableGesture(enable);
        }
    }

    public boolean isSwipeBackEnable() {
        return mSwipeBackEnable;
    }

    /** Slides the page out to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        if (mSwipeBackLayout == null) {
            // Before onPostCreate there is no layer to slide, so the activity just finishes.
            finish();
        } else {
            mSwipeBackLayout.scrollToFinishActivity();
        }
    }

    /** Puts a half-swiped page back in place. */
    public void restore() {
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.restore();
        }
    }
}
