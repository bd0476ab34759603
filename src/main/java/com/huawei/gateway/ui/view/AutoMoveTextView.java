/*
 * Forces single-line marquee scrolling in the constructor and reports itself as focused, so
 * overlong text scrolls even when the view never holds real focus.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text, when too long, scrolls as a marquee without needing focus.
 */
public class AutoMoveTextView extends TextView {

    public AutoMoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    /** A marquee runs only on a focused (or selected) view; this one always counts as focused. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
