/*
 * An AlertDialog whose dismiss can be suppressed. cleanupDialog(false) sets a flag that makes
 * dismiss do nothing; cleanupDialog(true) clears the flag and closes the dialog.
 */
package com.huawei.hwid.ui.common.customctrl;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog that can be held open: after cleanupDialog(false) a button tap (or any dismiss)
 * leaves it on screen, e.g. while the password it asked for is checked; cleanupDialog(true)
 * closes it.
 */
public class CustomAlertDialog extends AlertDialog {
    private boolean mHoldOpen = false;

    /** theme 0: the context's dialog theme. */
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public void cleanupDialog(boolean close) {
        // The flag is cleared before dismiss is called, so the overridden dismiss below goes
        // through.
        mHoldOpen = !close;
        if (close) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (!mHoldOpen) {
            super.dismiss();
        }
    }
}
