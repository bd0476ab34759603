/*
 * Checks a password field when it loses focus and shows an error loaded from string resources, or
 * otherwise hands the event to the wrapped listener. The checks run in order: disallowed input
 * first, then an empty field, then a length under six.
 */
package com.huawei.hwid.ui.common.customctrl;

import android.content.Context;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;

public class PasswordFocusListener implements View.OnFocusChangeListener
{
    private OnFocusChangeListener mOldFocusChangeListener;
    private EditText mPasswordEditText;
    private Context mContext;
    
    public PasswordFocusListener(Context context,
            EditText editText, OnFocusChangeListener oldListener) {
        this.mContext = context;
        this.mPasswordEditText = editText;
        this.mOldFocusChangeListener = oldListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && mPasswordEditText != null) {
            if (!StringUtil.isAllInuptAllowed(mPasswordEditText.getText().toString())) {
                    mPasswordEditText.setError(mContext
                            .getString(ResourceLoader.loadStringResourceId(mContext,
                                    "CS_password_input_invalid")));
            } else if (mPasswordEditText.length() == 0) {
                // An empty field clears any earlier error, and the wrapped listener is not called.
                mPasswordEditText.setError(null);
            } else if (mPasswordEditText.length() < 6 && mPasswordEditText.length() > 0) {
                mPasswordEditText.setError(mContext
                        .getString(ResourceLoader.loadStringResourceId(mContext,
                                "CS_password_too_short")));
            } else {
                if (null != mOldFocusChangeListener) {
                    mOldFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        } else {
            // Gaining focus always goes straight to the wrapped listener, if one was given.
            if (null != mOldFocusChangeListener) {
                mOldFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    }
}
