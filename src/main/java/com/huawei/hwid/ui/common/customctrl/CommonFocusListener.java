/*
 * Wraps an existing focus listener so that, when the field loses focus and
 * StringUtil.isHeadOrEndExistBlank reports true for its text, the given prompt is shown as the
 * field's error.
 */
package com.huawei.hwid.ui.common.customctrl;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import com.huawei.hwid.core.utils.StringUtil;

public class CommonFocusListener implements OnFocusChangeListener {
    private OnFocusChangeListener mOldFocusChangeListener;
    private EditText mEditText;
    private String mErrorPrompt;

    public CommonFocusListener(EditText editText,
            OnFocusChangeListener oldListener, String prompt) {
        this.mEditText = editText;
        this.mOldFocusChangeListener = oldListener;
        this.mErrorPrompt = prompt;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && mEditText != null && !TextUtils.isEmpty(mErrorPrompt)
                && StringUtil.isHeadOrEndExistBlank(mEditText.getText().toString())) {
            // The wrapped listener is skipped here; it is called on focus gain, when the prompt is
            // empty, or when the text passes the check.
            mEditText.setError(mErrorPrompt);
        } else {
            if (mOldFocusChangeListener != null) {
                mOldFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    }
}
