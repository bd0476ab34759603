/*
 * Builds the app's dialogs on a window whose content is the alert_dialog layout; the constructor
 * looks up the title, message, custom frame and both buttons once. Builder only stores values, and
 * create() makes the dialog and passes each value through the same setters. Those setters show a
 * panel only when it gets non-empty content and hide it otherwise. setButton also works out the
 * bottom panel and the gap between the buttons from which buttons are visible.
 */
package com.huawei.gateway.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.rumate.R;

/**
 * The app's alert dialog, drawn in MultiDialog's alert_dialog frame. A part shows only when it
 * has content; a button click calls its listener and then closes the dialog, unless
 * setClickButNotCloseEnable(true).
 */
public class CustomAlertDialog extends Dialog {

    private final TextView mTitleView;

    private final TextView mMessageView;

    private final FrameLayout mCustom;

    private final Button mPositive;

    private final Button mNegative;

    /**
     * Read at click time, so changing it after the buttons are set still takes effect.
     */
    private boolean mClickButNotClose = false;

    protected CustomAlertDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
        Window window = getWindow();
        // requestFeature has to come before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.alert_dialog);
        window.setWindowAnimations(R.style.CustomDialogAnim);
        window.setGravity(Gravity.CENTER);
        // Full width, with the height wrapping the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleView = (TextView) window.findViewById(R.id.alertTitle);
        mMessageView = (TextView) window.findViewById(R.id.message);
        mCustom = (FrameLayout) window.findViewById(R.id.custom);
        mPositive = (Button) window.findViewById(R.id.button_ok);
        mNegative = (Button) window.findViewById(R.id.button_cancle);
        // The icon stays hidden; no setter shows it again.
        window.findViewById(R.id.icon).setVisibility(View.GONE);
        // Everything starts hidden; the setters show what gets content.
        setPartVisible(R.id.topPanel, false);
        setPartVisible(R.id.contentPanel, false);
        setPartVisible(R.id.customPanel, false);
        // With null text both buttons end up GONE, so button_space and bottomPanel start hidden as
        // well.
        setButton(mPositive, null, null, BUTTON_POSITIVE);
        setButton(mNegative, null, null, BUTTON_NEGATIVE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super keeps the window title in step, but what is seen is mTitleView, since
        // FEATURE_NO_TITLE removed the standard title.
        super.setTitle(title);
        mTitleView.setText(title);
        setPartVisible(R.id.topPanel, !TextUtils.isEmpty(title));
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
        setPartVisible(R.id.contentPanel, !TextUtils.isEmpty(message));
    }

    public void setView(View view) {
        // Replaces any earlier custom view; null just empties the frame and hides its panel.
        mCustom.removeAllViews();
        if (view != null) {
            mCustom.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setPartVisible(R.id.customPanel, view != null);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mPositive, text, listener, BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mNegative, text, listener, BUTTON_NEGATIVE);
    }

    /** With true, a button click only calls its listener; the dialog stays open unless it closes it. */
    public void setClickButNotCloseEnable(boolean enable) {
        mClickButNotClose = enable;
    }

    private void setButton(Button button, CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        // Null or empty text hides the button, but its click listener is still installed.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomAlertDialog.this, which);
                }
                if (!mClickButNotClose) {
                    dismiss();
                }
            }
        });
        // Both buttons are read after this one changed, so the order of the two calls does not
        // matter. For example, a positive button alone shows bottomPanel and hides button_space.
        boolean positive = mPositive.getVisibility() == View.VISIBLE;
        boolean negative = mNegative.getVisibility() == View.VISIBLE;
        setPartVisible(R.id.button_space, positive && negative);
        setPartVisible(R.id.bottomPanel, positive || negative);
    }

    /**
     * Reached only through Builder.create when items are set; the list takes the place of the
     * custom view.
     */
    private void setSingleChoiceItems(String[] items, int checkedItem,
            final DialogInterface.OnClickListener listener) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.dialog_single_choice_item, items));
        list.setDivider(new ColorDrawable(0x1A000000));
        list.setDividerHeight(1);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A negative checkedItem leaves no item checked.
        if (checkedItem >= 0) {
            list.setItemChecked(checkedItem, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No dismiss here, unlike the buttons: picking an item leaves the dialog open.
                if (listener != null) {
                    listener.onClick(CustomAlertDialog.this, position);
                }
            }
        });
        setView(list);
    }

    private void setPartVisible(int id, boolean visible) {
        // Every id given must exist in the window's layout; all callers pass alert_dialog ids.
        getWindow().findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A dialog with a title, a message and one button. */
    public static CustomAlertDialog showDialog(Context context, String title, String msg,
            String okText, DialogInterface.OnClickListener listener) {
        // Goes through Builder.show, so the dialog is already showing when returned, and a click
        // closes it because mClickButNotClose stays false.
        return new Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, listener).show();
    }

    public static class Builder {

        private final Context mContext;

        private CharSequence mTitle;

        private CharSequence mMessage;

        private View mView;

        private CharSequence mPositiveText;

        private DialogInterface.OnClickListener mPositiveListener;

        private CharSequence mNegativeText;

        private DialogInterface.OnClickListener mNegativeListener;

        private String[] mItems;

        /**
         * Read only when mItems is set.
         */
        private int mCheckedItem;

        private DialogInterface.OnClickListener mItemListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
            mPositiveText = text;
            mPositiveListener = l;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener l) {
            return setPositiveButton(mContext.getText(textId), l);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
            mNegativeText = text;
            mNegativeListener = l;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener l) {
            return setNegativeButton(mContext.getText(textId), l);
        }

        /** A click on an item calls listener(dialog, index) and leaves the dialog open. */
        public Builder setSingleChoiceItems(String[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public CustomAlertDialog create() {
            CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            // Title and message are always applied, so one that was never set passes null and its
            // panel stays hidden.
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            // When both items and a view are set, the items win and mView is ignored.
            if (mItems != null) {
                dialog.setSingleChoiceItems(mItems, mCheckedItem, mItemListener);
            } else {
                dialog.setView(mView);
            }
            // Applied even when null, so a button that was never set stays hidden.
            dialog.setButton(dialog.mPositive, mPositiveText, mPositiveListener, BUTTON_POSITIVE);
            dialog.setButton(dialog.mNegative, mNegativeText, mNegativeListener, BUTTON_NEGATIVE);
            return dialog;
        }

        public CustomAlertDialog show() {
            CustomAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
