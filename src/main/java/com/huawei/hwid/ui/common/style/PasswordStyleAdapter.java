/*
 * Adds password checks to the base edit-text adapter: on focus changes and after each edit it
 * tests the text with StringUtil.isAllInuptAllowed and sets an invalid-input error, cuts input
 * longer than 32 characters, and, when length checking is on, shows a popup tip under the focused
 * field while it holds 1 to 5 characters. The tip popup is built lazily by showTips, reused while
 * it stays open, and thrown away by dismissTips, so the next tip is sized from the field's current
 * bounds. The base class handles the empty-field case on blur and only calls onFocusChangeCheck
 * here otherwise.
 */
package com.huawei.hwid.ui.common.style;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;

public class PasswordStyleAdapter extends TextEditStyleAdapter
{
    /**
     * Used for every resource and string lookup without a null check, so it must be non-null.
     */
    Context context = null;

    /**
     * Set once in the constructor; when false, no short-password tip is ever shown.
     */
    private boolean isCheckLength = false;

    /**
     * Null whenever no tip is open: showTips creates it and dismissTips clears it.
     */
    PopupWindow mTipPop;

    public PasswordStyleAdapter(Context inContext, EditText editText, boolean check)
    {
        super(editText);
        context = inContext;
        isCheckLength = check;
    }

    public void showTips(CharSequence mSequence)
    {
        // Used to turn a 2 dp offset into pixels, e.g. density 3.0 gives 6 px.
        float scale = textView.getResources().getDisplayMetrics().density;
        int editPadding = context.getResources().getDimensionPixelSize(
                ResourceLoader.loadDimenResourceId(context,
                        "cs_pass_edit_padding"));
        
        if (mTipPop == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            TextView tv = (TextView)inflater.inflate(
                    ResourceLoader.loadLayoutResourceId(context,
                            "cs_tips_view"), null);
            // With a 600 px field and 20 px padding the popup is 590 px wide.
            int width = textView.getWidth() - editPadding / 2;
            // The popup is as tall as the field's text area, its height without vertical padding.
            int height = textView.getBottom() - textView.getTop()
                    - textView.getPaddingBottom() - textView.getPaddingTop();
            mTipPop = new PopupWindow(tv, width, height);
            // Not focusable, so the password field keeps focus and the keyboard stays up.
            mTipPop.setFocusable(false);
            mTipPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
           
        }
        TextView tv = (TextView)mTipPop.getContentView();

        tv.setText(mSequence);
        // X offset is half the padding minus 2 dp (20 px padding at density 3.0 gives 10 - 6 = 4
        // px); Y pulls the popup up by half the bottom padding.
        mTipPop.showAsDropDown(textView, editPadding / 2 - (int)(2 * scale), 0
                - textView.getPaddingBottom() / 2);

    }

    public void dismissTips()
    {
        if (mTipPop != null)
        {
            mTipPop.dismiss();
            mTipPop = null;
        }
    }

    @Override
    public void onFocusChangeCheck(View v, boolean hasFocus)
    {
        super.onFocusChangeCheck(v, hasFocus);

        if (textView != null)
        {

            // Invalid characters win over the length tip: the error is set and any tip is closed.
            if (!StringUtil.isAllInuptAllowed(textView.getText().toString()))
            {
                textView.setError(context.getString(ResourceLoader
                        .loadStringResourceId(context,
                                "CS_password_input_invalid")));
                dismissTips();
            }
            else
            {
                if (isCheckLength)
                {
                    // The tip shows only while focused with 1 to 5 characters; a length of 4 shows
                    // it, and losing focus or reaching 6 clears the error and closes the tip.
                    if (hasFocus && textView.length() < 6 && textView.length() > 0)
                    {
                    	showTips(context.getString(ResourceLoader
                                .loadStringResourceId(context,
                                        "CS_password_too_short")));
                    }
                    else
                    {
                    	textView.setError(null);
                    	dismissTips();
                    }

                }

            }

        }
    }

    /**
     * Keeps at most 32 characters, e.g. 40 typed characters lose indexes 32 to 39; the cursor is
     * then put back at the end because setText resets it.
     */
    protected void deleteExtraText(Editable string)
    {
        int max = 32;
        int strLen = 0;

        if (string != null && string.length() > max)
        {
            strLen = max;
            string.delete(strLen, string.length());
            textView.setText(string);
            textView.setSelection(string.length());
        }

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        super.afterTextChanged(s);
        // Truncation runs first so the validity check sees only the kept text.
        deleteExtraText(s);
        if (textView != null)
        {
            if (!StringUtil.isAllInuptAllowed(textView.getText().toString()))
            {
                textView.setError(context.getString(ResourceLoader
                        .loadStringResourceId(context,
                                "CS_password_input_invalid")));

            }
        }

    }

}
