// Stand-in for SlidingMenu (jfeinstein10's SlidingMenu library), which is not served: a menu
// view behind a content view; showing the menu moves the content aside (behindOffset 0 as the
// app uses it: all of it), showing the content puts it back. No drag gesture.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    private View mMenu;

    private View mContent;

    private boolean mMenuShowing = false;

    private boolean mSlidingEnabled = true;

    private OnOpenListener mOpenListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The menu stays visible and full-size behind the content. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(menu, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return mMenu;
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content.setVisibility(mMenuShowing ? View.GONE : View.VISIBLE);
    }

    public void showMenu() {
        showMenu(true);
    }

    /**
     * animate is ignored and the content is hidden at once, whereas the library slides the content
     * aside, animated when animate is true.
     */
    public void showMenu(boolean animate) {
        mMenuShowing = true;
        if (mContent != null) {
            mContent.setVisibility(View.GONE);
        }
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
    }

    public void showContent() {
        mMenuShowing = false;
        if (mContent != null) {
            mContent.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    /** Where a drag may open the menu; there is no drag here. */
    public void setTouchModeAbove(int mode) {
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    /** The shadow between menu and content; the content never sits beside the menu here. */
    public void setShadowWidth(int width) {
    }

    /** How much content shows while the menu is open; the app uses 0. */
    public void setBehindOffset(int offset) {
    }

    /** Parallax of the menu while dragging; there is no drag here. */
    public void setBehindScrollScale(float scale) {
    }
}
