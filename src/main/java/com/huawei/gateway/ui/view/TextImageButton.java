/*
 * A horizontal LinearLayout that holds an ImageView and a TextView side by side and acts as one
 * button. Both children are built in the constructor. The public setters forward to them, so
 * callers never reach the children except through getTextView. Because the children copy the
 * parent's drawable state, a state-list drawable or colour on either one follows the button's own
 * pressed or selected state.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title-bar button: an icon followed by a text. The children take no touches, so clicks and
 * the pressed state belong to the button itself.
 */
public class TextImageButton extends LinearLayout {

    /**
     * Created once in the constructor and added first, so it always sits left of the text.
     */
    private final ImageView mIcon;

    private final TextView mText;

    public TextImageButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        mIcon = new ImageView(context);
        mText = new TextView(context);
        // Both children get the same treatment: not clickable and not focusable, so touches and
        // focus fall through to this layout. Duplicate parent state lets them redraw as pressed
        // when the layout is pressed.
        for (View child : new View[] {mIcon, mText}) {
            child.setClickable(false);
            child.setFocusable(false);
            child.setDuplicateParentStateEnabled(true);
            addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setBackgroundDra(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setTextVisibility(int visibility) {
        mText.setVisibility(visibility);
    }

    /**
     * Gives callers the inner TextView for styling that has no forwarding setter here, such as
     * text size.
     */
    public TextView getTextView() {
        return mText;
    }
}
