/*
 * Builds and drives the refresh header's views. The constructor inflates the header layout into
 * this frame, styles it from the caller's PullToRefresh attributes and puts it in its idle look.
 * After that the owning pull view calls pullToRefresh, releaseToRefresh, refreshing and reset as
 * its state changes, and it reads getContentSize to learn how far a pull must go. Each of these
 * calls only swaps the label, the marker's rotation and which of marker and spinner is visible.
 */
package com.huawei.library.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.rumate.R;

/**
 * The pull-to-refresh header: a marker and a label that follow the pull ("Pull to refresh",
 * "Release to refresh", then a spinner with "Refreshing…"), and an optional last-updated line.
 * PullToRefreshBase sets its height; the content stays at its bottom edge.
 */
public class LoadingLayout extends FrameLayout {

    /**
     * Root of the inflated header layout. The pull changes this frame's own height, never this
     * view's.
     */
    private final View mContent;

    private final ImageView mImage;

    private final ProgressBar mProgress;

    private final TextView mText;

    private final TextView mSubText;

    LoadingLayout(Context context, TypedArray attrs) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        // inflate() with this frame as root attaches the layout, so its root is always child 0
        // here.
        mContent = getChildAt(0);
        mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mText = (TextView) findViewById(R.id.pull_to_refresh_text);
        mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
        // Every attribute is optional; a missing one leaves the layout's own background and
        // colours.
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
            setBackgroundDrawable(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
        }
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
            mText.setTextColor(attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor));
        }
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderSubTextColor)) {
            mSubText.setTextColor(
                    attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor));
        }
        // With no ptrDrawable, ptrAnimationStyle 1 picks the flip marker; any other value, or none
        // (default 0), picks the rotate marker.
        Drawable marker = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
        if (marker == null) {
            boolean flip = attrs.getInt(R.styleable.PullToRefresh_ptrAnimationStyle, 0) == 1;
            marker = getResources().getDrawable(
                    flip ? R.drawable.default_ptr_flip : R.drawable.default_ptr_rotate);
        }
        mImage.setImageDrawable(marker);
        // Start in the idle look: pull label, marker upright and shown, spinner hidden.
        reset();
    }

    /** The header's full height, which a pull must reach to refresh. */
    int getContentSize() {
        // Read from the layout params, so this is the height set in the layout, not a measured
        // one.
        return mContent.getLayoutParams().height;
    }

    void reset() {
        // Reuses pullToRefresh for the label and zero rotation, so a reset after the release or
        // refreshing look is complete.
        pullToRefresh();
        mProgress.setVisibility(View.GONE);
        mImage.setVisibility(View.VISIBLE);
    }

    void pullToRefresh() {
        mText.setText(R.string.pull_to_refresh_pull_label);
        mImage.setRotation(0);
    }

    void releaseToRefresh() {
        mText.setText(R.string.pull_to_refresh_release_label);
        // Turns the marker half a turn; pullToRefresh turns it back to 0.
        mImage.setRotation(180);
    }

    void refreshing() {
        mText.setText(R.string.pull_to_refresh_refreshing_label);
        // INVISIBLE keeps the marker's space in the layout; reset makes it visible again.
        mImage.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
    }

    void setTextColor(int color) {
        // Overrides both lines, including any colours taken from the XML attributes.
        mText.setTextColor(color);
        mSubText.setTextColor(color);
    }

    /** Shown under the label; an empty label hides the line. */
    public void setLastUpdatedLabel(CharSequence label) {
        mSubText.setText(label);
        // TextUtils.isEmpty treats null as empty, so null hides the line as well.
        mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }
}
