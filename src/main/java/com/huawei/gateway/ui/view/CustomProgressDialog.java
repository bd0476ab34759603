/*
 * Reuses CustomAlertDialog's frame with the progress_dialog layout as its custom view. setMessage
 * is redirected to the text beside the spinner, so the alert's own message panel never shows.
 */
package com.huawei.gateway.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.rumate.R;

/**
 * A waiting dialog: an indeterminate spinner beside a message (MultiDialog's progress_dialog),
 * with no buttons. The message can change while it shows.
 */
public class CustomProgressDialog extends CustomAlertDialog {

    private final ProgressBar mProgress;

    private final TextView mProgressMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mProgressMessage = (TextView) view.findViewById(R.id.p_message);
        // setView shows customPanel; no buttons are ever set, so bottomPanel stays hidden.
        setView(view);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Not calling super keeps contentPanel hidden; the text changes in place, even while the
        // dialog shows.
        mProgressMessage.setText(message);
    }

    /** Only the spinner style is drawn; any style keeps the spinner turning. */
    public void setProgressStyle(int style) {
        // The style argument is not read.
        mProgress.setIndeterminate(true);
    }

    /** The bar's drawable, as for a determinate bar; the spinner itself keeps its look. */
    public void setProgressDrawable(Drawable drawable) {
        mProgress.setProgressDrawable(drawable);
    }
}
