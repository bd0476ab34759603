/*
 * Wraps a platform Dialog whose window uses the alert_dialog layout, acting either as a message
 * box with up to two buttons or as a progress box. Callers fill fields through showDialog or its
 * shortcuts; setupView then copies those fields into the title, message, button and custom panels
 * and hides any panel with nothing to show. Each showDialog call reports the previous dialog id to
 * the callback, stores the new id in dialogFlag and installs new key and dismiss listeners. In
 * progress mode setProgressInfo starts a Timer that, after timeOut seconds, dismisses the dialog
 * on the Handler's thread and forwards a LOGIC_SERVICE_TIMEOUT message to the caller's Handler.
 */
package com.huawei.gateway.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.Timer;
import java.util.TimerTask;

public class MultiDialog extends Dialog implements DialogInterface {
    /**
     * Used as msg.what both by the internal timeout Handler and in the message forwarded to the
     * caller's Handler, so receivers compare msg.what with this constant.
     */
    public static final int LOGIC_SERVICE_TIMEOUT = 268443648;
    private Button mButtonNegative;
    private CharSequence mButtonNegativeText;
    private Button mButtonPositive;
    private CharSequence mButtonPositiveText;
    private CharSequence mMessage;
    private ProgressBar mProgress;
    private CharSequence mTitle;
    private View mView;
    private Drawable mIcon;
    /**
     * Title icon resource; 0 together with a null mIcon hides the icon and moves its padding onto
     * the title text.
     */
    private int mIconId = 0;
    private ImageView mIconView;
    private TextView mMessageView;
    private TextView mProgressMessageView;
    private ScrollView mScrollView;
    private TextView mTitleView;
    protected Context mContext;
    protected boolean mForceInverseBackground;
    private ListView mListView;
    private Window mWindow;

    /**
     * Id of the dialog now set up; showDialog hands the old value to callback.onDismiss before
     * replacing it, and it is 0 before the first show.
     */
    private int dialogFlag = 0;

    /**
     * Timer of the latest progress show; it is cancelled when a later show replaces it or when
     * that show's dismiss listener runs.
     */
    private Timer mProgressTimer;

    public MultiDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
        mContext = context;
        mWindow = getWindow();
        // Content is installed in the constructor, before any show, so every cached view below
        // exists as soon as the dialog is built.
        installContent();
    }

    public Button getPositiveButton() {
        return mButtonPositive;
    }

    private void installContent() {
        // requestFeature must come before setContentView, or the window throws when the feature is
        // requested after content is added.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(R.layout.alert_dialog);
        mWindow.setWindowAnimations(R.style.CustomDialogAnim);
        mWindow.setGravity(Gravity.CENTER);
        // Full width, with the height fitted to the content.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The buttons, scroll view, icon, title and message views are cached here, while setupView
        // looks the panels up again on each call.
        mButtonPositive = (Button) mWindow.findViewById(R.id.button_ok);
        mButtonNegative = (Button) mWindow.findViewById(R.id.button_cancle);
        mScrollView = (ScrollView) mWindow.findViewById(R.id.scrollView);
        mIconView = (ImageView) mWindow.findViewById(R.id.icon);
        mTitleView = (TextView) mWindow.findViewById(R.id.alertTitle);
        mMessageView = (TextView) mWindow.findViewById(R.id.message);
    }

    /**
     * Copies the current field values into the window. setTitle and setMsg only store values, so a
     * change is seen only after the next setupView. Each panel with nothing to show is set GONE.
     */
    private void setupView() {

        LinearLayout contentPanel = (LinearLayout) mWindow.findViewById(R.id.contentPanel);
        setupContent(contentPanel);
        LinearLayout topPanel = (LinearLayout) mWindow.findViewById(R.id.topPanel);
        setupTitle(topPanel);

        LinearLayout bottomPanel = (LinearLayout) mWindow.findViewById(R.id.bottomPanel);
        // 底部两个按键
        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setVisibility(View.VISIBLE);
            mButtonPositive.setText(mButtonPositiveText);
        }
        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setVisibility(View.VISIBLE);
            mButtonNegative.setText(mButtonNegativeText);
        }
        View buttonSpace = mWindow.findViewById(R.id.button_space);
        // The spacer between the buttons is shown only when both buttons have text.
        if (!TextUtils.isEmpty(mButtonNegativeText)
                && !TextUtils.isEmpty(mButtonPositiveText)) {
            buttonSpace.setVisibility(View.VISIBLE);
        } else {
            buttonSpace.setVisibility(View.GONE);
        }
        // The whole bottom bar is hidden only when neither button has text.
        if (TextUtils.isEmpty(mButtonNegativeText)
                && TextUtils.isEmpty(mButtonPositiveText)) {
            bottomPanel.setVisibility(View.GONE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
        }

        // 自定义组件
        if (mView != null) {
            // removeAllViews drops any earlier custom view, so repeated setupView calls do not
            // stack views; the new one fills the frame with MATCH_PARENT.
            FrameLayout customPanel = (FrameLayout) mWindow.findViewById(R.id.customPanel);
            customPanel.setVisibility(View.VISIBLE);
            FrameLayout custom = (FrameLayout) mWindow.findViewById(R.id.custom);
            custom.removeAllViews();
            custom.addView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mWindow.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the value; showDialog overwrites mTitle and mMessage, so this takes effect only
     * through a later setView.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMsg(String msg) {
        mMessage = msg;
    }

    /**
     * Acts on the button at once, but the next setupView sets visibility again from the button
     * text.
     */
    public void setNegativeButtonVisibility(int visibility) {
        if (mButtonNegative != null) {
            mButtonNegative.setVisibility(visibility);
        }
    }

    public void setPositiveButtonVisibility(int visibility) {
        if (mButtonPositive != null) {
            mButtonPositive.setVisibility(visibility);
        }
    }

    // 设置标题栏
    private boolean setupTitle(LinearLayout topPanel) {
        // The title bar is shown only for a non-empty mTitle, and the icon is then picked from
        // mIconId first, then mIcon.
        boolean hasTextTitle = !TextUtils.isEmpty(mTitle);
        boolean hasTitle = true;
        if (hasTextTitle) {
            // Display the title if a title is supplied, else hide it.
            View titleTemplate = mWindow.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.VISIBLE);
            mIconView.setVisibility(View.VISIBLE);
            topPanel.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);

            // Do this last so that if the user has supplied any
            // icons we use them instead of the default ones. If the
            // user has specified 0 then make it disappear.
            if (mIconId > 0) {
                mIconView.setImageResource(mIconId);
            } else {
                // Apply the padding from the icon to ensure the
                // title is aligned correctly.
                if (mIcon != null) {
                    mIconView.setImageDrawable(mIcon);
                } else if (mIconId == 0) {
                    mTitleView.setPadding(mIconView.getPaddingLeft(),
                            mIconView.getPaddingTop(),
                            mIconView.getPaddingRight(),
                            mIconView.getPaddingBottom());
                    mIconView.setVisibility(View.GONE);
                }
            }

        } else {
            // Hide the title template
            View titleTemplate = mWindow.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.GONE);
            mIconView.setVisibility(View.GONE);
            topPanel.setVisibility(View.GONE);
            hasTitle = false;

        }
        return hasTitle;
    }

    // 设置内容信息
    private void setupContent(LinearLayout contentPanel) {
        // The scroll view is kept unfocusable, and a null or empty message hides the whole content
        // panel.
        mScrollView.setFocusable(false);
        // Special case for users that only want to display a String
        if (mMessageView == null) {
            contentPanel.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mMessage)) {
                mMessageView.setText(mMessage);
                mMessageView.setVisibility(View.VISIBLE);
                contentPanel.setVisibility(View.VISIBLE);
            } else {
                mMessageView.setVisibility(View.GONE);
                contentPanel.setVisibility(View.GONE);
            }
        }

    }

    /*
     * 初始化进度条
     */
    public void initProgressDialog() {
        // Inflates a fresh progress layout on each call and makes it the custom view. Clearing the
        // title, message and button texts makes setupView hide every panel but the custom one.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.progress_dialog, null);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mProgressMessageView = (TextView) view.findViewById(R.id.p_message);
        mView = view;
        mTitle = null;
        mMessage = null;
        mButtonNegativeText = null;
        mButtonPositiveText = null;
    }

    /**
     * Replaces the custom view and applies all current fields at once, even while the dialog is
     * showing.
     */
    public void setView(View view) {
        mView = view;
        setupView();
    }

    public View getView() {
        return mView;
    }

    public int getDialogFlag() {
        return dialogFlag;
    }

    /** Stops the timeout of an earlier progress show, whose dismiss listener is being replaced. */
    private void cancelProgressTimer() {
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
        }
    }

    /**
     * @param dialogId
     * @param callback
     * @param timeOut
     *            超时时间（秒），如果timeOut<=0
     *            则表示不需要检测超时（外面要主动关闭，取消对话框）
     * @param uiHander
     *            发送给UI线程处理的Handler
     * @param additionParm
     *            传递给接收超时的ui处理线程的参数
     */
    @SuppressLint("HandlerLeak")
    private void setProgressInfo(final int dialogId,
                                 final DialogCreater.GateWayDialog.IDialogCallback callback, int timeOut,
                                 final Handler uiHander, final int additionParm) {
        // A new timer is made on every call; the dismiss listener or the next show call cancels it.
        cancelProgressTimer();
        final Timer timer = new Timer();
        mProgressTimer = timer;
        // The no-argument Handler binds to the Looper of the calling thread, which must have one.
        // The timer thread's message is therefore handled, and dismiss run, on that thread.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOGIC_SERVICE_TIMEOUT: {
                        // Dismisses only while showing, and for a BaseActivity context only if
                        // that activity is not finishing.
                        if (MultiDialog.this.isShowing()) {
                            if (MultiDialog.this.mContext instanceof BaseActivity) {
                                if (!((BaseActivity) MultiDialog.this.mContext)
                                        .isFinishing()) {
                                    MultiDialog.this.dismiss();
                                }
                            } else {
                                MultiDialog.this.dismiss();
                            }
                        }
                        // The caller's Handler gets arg1 = additionParm when it is positive, else
                        // 0, with arg2 always 0; for example -3 is sent as 0.
                        if (uiHander != null) {
                            Message msgUI = uiHander.obtainMessage(
                                    LOGIC_SERVICE_TIMEOUT,
                                    additionParm > 0 ? additionParm : 0, 0);
                            uiHander.sendMessage(msgUI); // 发送到UI线程
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // timeOut is in seconds; for example 60 schedules the task 60000 ms later. Zero or less
        // schedules nothing, so the box stays until closed, yet the Timer already exists until the
        // dismiss listener cancels it.
        if (timeOut > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = LOGIC_SERVICE_TIMEOUT;
                    mHandler.sendMessage(message);
                }
            }, timeOut * 1000);
        }
        // Cancels this call's own timer, which the listener captures, then reports dialogId to the
        // callback; it replaces any listener set by an earlier show.
        OnDismissListener dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
                if (callback != null) {
                    callback.onDismiss(dialogId);
                }
            }
        };
        setOnDismissListener(dismissListener);
    }

    public void showProgressDialog(String title, String msg,
                                   DialogCreater.GateWayDialog.IDialogCallback callback, int dialogId,
                                   Handler handler) {
        // Passes no key listener and timeOut 0, so nothing times out and the default key filter
        // lets only HOME through.
        showProgressDialog(title, msg, callback, null, dialogId, 0, handler);
    }

    public void showCanBackProgressDialog(String title, String msg,
                                          DialogCreater.GateWayDialog.IDialogCallback callback, int dialogId,
                                          Handler handler) {
        // Progress mode with BACK allowed (canBackKey true) and no timeout.
        showDialog(title, msg, callback, null, dialogId, 0, 0, true, true, 0,
                handler, 0);
    }

    public void showProgressDialog(String title, String msg,
                                   DialogCreater.GateWayDialog.IDialogCallback callback,
                                   DialogInterface.OnKeyListener onKeyListener, int dialogId,
                                   Handler handler) {
        showProgressDialog(title, msg, callback, onKeyListener, dialogId, 0,
                handler);
    }

    public void showProgressDialog1Min(String title, String msg,
                                       DialogCreater.GateWayDialog.IDialogCallback callback, int dialogId,
                                       Handler handler) {
        // Progress box that dismisses itself after 60 seconds.
        showProgressDialog(title, msg, callback, null, dialogId, 60, handler);
    }

    public void showProgressDialog(String title, String msg,
                                   DialogCreater.GateWayDialog.IDialogCallback callback,
                                   DialogInterface.OnKeyListener onKeyListener, int dialogId,
                                   int timeOut, Handler handler) {
        // Progress mode with BACK blocked; both button ids are 0, so no buttons appear.
        showDialog(title, msg, callback, onKeyListener, dialogId, 0, 0, false, true,
                timeOut, handler, 0);
    }

    public void showDialog(String title, String showValue,
                           DialogCreater.GateWayDialog.IDialogCallback callback, int dialogId, int presId) {
        // Message box with only a positive button from presId and with BACK allowed; timeOut is
        // used only in progress mode.
        showDialog(title, showValue, callback, null, dialogId, presId, 0, true,
                false, 60, null, 0);
    }

    public void showDialog(String title, String showValue,
                           DialogCreater.GateWayDialog.IDialogCallback callback,
                           DialogInterface.OnKeyListener onKeyListener, int dialogId, int presId) {
        // A caller key listener, when given, replaces the default BACK/HOME filter entirely.
        showDialog(title, showValue, callback, onKeyListener, dialogId, presId,
                0, true, false, 0, null, 0);
    }

    @SuppressLint("ResourceAsColor")
    public void showDialog(String title, String showValue,
                           final DialogCreater.GateWayDialog.IDialogCallback callback,
                           DialogInterface.OnKeyListener onKeyListener, final int dialogId, int presId,
                           int nresId, final boolean canBackKey, boolean isProgress, int timeOut,
                           Handler handler, int handlerValue) {
        // Fails at once on a null callback, because every listener set below calls it without a
        // check.
        if (callback == null) {
            throw new RuntimeException("callback is null!");
        }
        // Reports the previous dialog id as ended before dialogFlag takes the new one; on the
        // first call this passes 0.
        callback.onDismiss(dialogFlag);
        dialogFlag = dialogId;
        // Positive clicks reach processDialog through this listener with BUTTON_POSITIVE.
        final OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.processDialog(dialogId, null, which);
            }
        };
        // The default filter is built only when the caller passes none; returning true consumes
        // the key.
        if (onKeyListener == null) {
            onKeyListener = new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // HOME键以及允许返回时的BACK键不拦截，其余按键全部拦截
                    if (KeyEvent.KEYCODE_HOME == keyCode
                            || (canBackKey && KeyEvent.KEYCODE_BACK == keyCode)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            };
        }
        setOnKeyListener(onKeyListener);
        // Progress mode ignores title, presId and nresId, since initProgressDialog clears them;
        // the text goes into p_message.
        if (isProgress) {
            initProgressDialog();
            mProgressMessageView.setText(showValue);
            setProgressInfo(dialogId, callback, timeOut, handler, handlerValue);

        } else {
            // Set alert title
            mView = null;
            mTitle = title;
            mMessage = showValue;
            final OnDismissListener dismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss(dialogId);
                }
            };
            // Stops a timeout left from an earlier progress show whose dismiss listener is
            // replaced next, so that timer cannot dismiss this box later.
            cancelProgressTimer();
            setOnDismissListener(dismissListener);
            if (presId > 0) {
                mButtonPositiveText = mContext.getString(presId);
                LogUtil.e("MuktiDialog", "set OnClick");
                // The listener is set on the Button view itself, so a click does not dismiss the
                // dialog; closing is left to the callback.
                mButtonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.e("MuktiDialog", "OnClick");
                        click.onClick(MultiDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                // An id of 0 or less clears the text, and setupView then hides that button.
                mButtonPositiveText = null;
            }

            if (nresId > 0) {
                mButtonNegativeText = mContext.getString(nresId);
                mButtonNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Runs the dismiss listener's code directly instead of calling dismiss(),
                        // so the callback gets onDismiss(dialogId) while the dialog itself stays
                        // shown.
                        dismissListener.onDismiss(MultiDialog.this);
                    }
                });
            } else {
                mButtonNegativeText = null;
            }
        }

        // Applies all fields now; a dialog that is already showing is updated in place and show is
        // skipped.
        setupView();

        // A touch outside cancels and so dismisses the dialog, which runs the dismiss listener set
        // above.
        setCanceledOnTouchOutside(true);
        LogUtil.e("MuktiDialog", " will show mTitle=" + mTitle + "; mMessage=" + mMessage);

        if (!isShowing()) {
            LogUtil.e("MuktiDialog", " showing");
            show();
        }

    }

    /**
     * 按钮点击直接回调processDialog的旧回调方式
     */
    public void showDialog1(String title, String showValue,
                            final DialogCreater.GateWayDialog.IDialogCallback callback,
                            DialogInterface.OnKeyListener onKeyListener,
                            final int dialogId, int presId, int nresId, boolean isProgress,
                            int timeOut, Handler handler, int handlerValue) {
        if (callback == null) {
            throw new RuntimeException("callback is null!");
        }
        // Unlike showDialog, the previous dialogFlag is not reported to the callback before it is
        // replaced.
        dialogFlag = dialogId;
        if(onKeyListener==null){
            // This default filter consumes BACK as well; only HOME passes through.
            onKeyListener = new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(KeyEvent.KEYCODE_HOME == keyCode){
                        return false;
                    }
                    return true;
                }
            };
        }
        setOnKeyListener(onKeyListener);
        if (isProgress) {
            initProgressDialog();
            mProgressMessageView.setText(showValue);
            setProgressInfo(dialogId, callback, timeOut, handler, handlerValue);

        } else {
            // Set alert title
            mView = null;
            mTitle = title;
            mMessage = showValue;
            final OnDismissListener dismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss(dialogId);
                }
            };
            cancelProgressTimer();
            setOnDismissListener(dismissListener);
            if (presId > 0) {
                mButtonPositiveText = mContext.getString(presId);
                LogUtil.e("MuktiDialog", "set OnClick");
                mButtonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.e("MuktiDialog", "OnClick");
                        // -1 equals DialogInterface.BUTTON_POSITIVE, the same value showDialog
                        // sends for the positive button.
                        callback.processDialog(dialogId, null, -1);
                    }

                });
            } else {
                mButtonPositiveText = null;
            }

            if (nresId > 0) {
                mButtonNegativeText = mContext.getString(nresId);
                mButtonNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reports -2, equal to DialogInterface.BUTTON_NEGATIVE, through
                        // processDialog, where showDialog calls onDismiss instead.
                        callback.processDialog(dialogId, null, -2);
                    }
                });
            } else {
                mButtonNegativeText = null;
            }
        }

        setupView();

        setCanceledOnTouchOutside(true);
        LogUtil.e("MuktiDialog", " will show");

        if (!isShowing()) {
            LogUtil.e("MuktiDialog", " showing");
            show();
        }

    }

    public void close() {
        LogUtil.e("MuktiDialog", " will close");
        // Dismisses only while showing, so a second call does nothing and the dismiss listener
        // runs at most once per show.
        if (isShowing()) {
            LogUtil.e("MuktiDialog", " closed");
            dismiss();
        }
    }
}
