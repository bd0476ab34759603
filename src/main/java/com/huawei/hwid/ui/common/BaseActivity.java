/*
 * Gives the account screens shared plumbing. Request code gets a main-thread Handler per request
 * from getHandler. The handler counts pending requests and, after each result reaches its
 * RequestCallback, closes the progress dialog once none remain. onDestroy closes the progress
 * dialog and every dialog added with addManagedDialog. A static cached account, set through
 * setCacheAccountInfo, supplies the name and user id, and reLogin asks for that account's
 * password. ForegroundRequestCallback turns failures into toasts, error dialogs or a fresh
 * sign-in.
 */
package com.huawei.hwid.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.model.http.HttpStatusCode;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.ui.common.login.LoginDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account SDK's screens: runs request results on the main thread, keeps one progress
 * dialog up while any request is pending, closes the dialogs it manages, and holds the account the
 * screens act for.
 */
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    /** How the sign-in screens were started, sent as its ordinal in the "startActivityWay" extra. */
    public enum StartActivityWay {
        /**
         * The ordinal is what gets sent, so reordering these values changes their meaning; only
         * appending keeps the existing ones.
         */
        Default, FromApp, FromSetup
    }

    /** The account the screens act for, shared by the screens of one flow. */
    private static HwAccount sCacheAccount;

    /**
     * Holds no duplicates because of addManagedDialog's check; onDestroy closes and clears it.
     */
    private final List<Dialog> mManagedDialogs = new ArrayList<Dialog>();

    private ProgressDialog mProgressDialog;

    /**
     * Applied on every show, so a change takes effect the next time the dialog appears.
     */
    private boolean mProgressCancelable = true;

    /** Requests sent through getHandler whose result has not come back yet. */
    private int mPendingRequests;

    /** Whether the action bar's home button goes back. */
    protected boolean mBackEnabled = true;

    /** A handler on the main thread that hands a request's result to the callback. */
    public Handler getHandler(final RequestCallback callback) {
        // The count rises when a handler is created and falls only in its handleMessage, so each
        // request needs its own handler. For example, two requests in flight give 2, and the first
        // result leaves 1 with the dialog still showing.
        mPendingRequests++;
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Decremented before the callback runs, so a callback that starts another request
                // takes the count 1 → 0 → 1 and the check below finds it above zero.
                mPendingRequests--;
                callback.disposeRequestMessage((Bundle) msg.obj);
                // A callback that sends the next request of a chain keeps the dialog up.
                if (mPendingRequests <= 0) {
                    dismissRequestProgressDialog();
                }
            }
        };
    }

    /** Shows the progress dialog with the message, or "Please wait" for null. */
    public void showRequestProgressDialog(String message) {
        // A finishing activity cannot show a window, so nothing is shown.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused for all requests, and a touch outside it never closes it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setCancelable(mProgressCancelable);
        mProgressDialog.setMessage(message != null ? message
                : getString(ResourceLoader.loadStringResourceId(this, "CS_waiting_progress_message")));
        mProgressDialog.show();
    }

    public void dismissRequestProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** Whether the back key may close the progress dialog shown next. */
    public void setProgressDialogAutoCancelable(boolean cancelable) {
        mProgressCancelable = cancelable;
    }

    /** The dialog is closed with this screen. */
    public void addManagedDialog(Dialog dialog) {
        // Null dialogs and dialogs already in the list are ignored.
        if (dialog != null && !mManagedDialogs.contains(dialog)) {
            mManagedDialogs.add(dialog);
        }
    }

    /** Title and action bar icon (0: none). */
    public void setTitle(int titleId, int iconId) {
        // Calls Activity's own setTitle(int). The home button follows mBackEnabled as it stands at
        // this call.
        setTitle(titleId);
        ActionBar bar = getActionBar();
        if (bar != null) {
            if (iconId != 0) {
                bar.setIcon(iconId);
            }
            bar.setDisplayHomeAsUpEnabled(mBackEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With mBackEnabled false, the home item falls through to the superclass.
        if (item.getItemId() == android.R.id.home && mBackEnabled) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setCacheAccountInfo(HwAccount account) {
        sCacheAccount = account;
    }

    public String getAccountName() {
        return sCacheAccount == null ? null : sCacheAccount.getAccountName();
    }

    public String getUserId_2() {
        return sCacheAccount == null ? null : sCacheAccount.getUserId();
    }

    /** The account's sign-in is no longer valid: asks for its password again and closes this screen. */
    public void reLogin() {
        // With a cached name, the login screen is preset to that account and may not switch to
        // another. With none, it opens without a preset name.
        Intent intent = new Intent(this, LoginDialog.class);
        String name = getAccountName();
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("authAccount", name);
            intent.putExtra("allowChangeAccount", false);
        }
        // The app's package name is sent as the requested token type.
        intent.putExtra("requestTokenType", getPackageName());
        startActivity(intent);
        // This screen finishes so the login screen takes its place.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes every dialog this screen manages, then clears the list so none is kept after
        // destruction.
        dismissRequestProgressDialog();
        for (Dialog dialog : mManagedDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mManagedDialogs.clear();
        super.onDestroy();
    }

    /**
     * Result of a request a screen waits for. Failures where the server gave no answer are told
     * here (no network, server unavailable, sign-in expired); a screen handles the server's error
     * codes ("isRequestSuccess" true) itself before calling super.
     */
    public class ForegroundRequestCallback extends RequestCallback {
        public ForegroundRequestCallback(Context context) {
            super(context);
        }

        @Override
        public void onFail(Bundle bundle) {
            // The superclass handling runs first.
            super.onFail(bundle);
            ErrorStatus error = bundle.getParcelable("requestError");
            // A missing ErrorStatus is treated as server unavailable.
            int code = error == null ? HttpStatusCode.ERROR_SERVICE_UNAVAILABLE : error.getErrorCode();
            // The server did answer, so only a known code's prompt is shown as a toast; with no
            // prompt text there is no toast. The progress dialog is left as it is.
            if (bundle.getBoolean("isRequestSuccess", false)) {
                String prompt = HttpStatusCode.getExpectedErrorPrompt(BaseActivity.this, code);
                if (!TextUtils.isEmpty(prompt)) {
                    UIUtil.makeToast(BaseActivity.this, prompt, Toast.LENGTH_LONG);
                }
                return;
            }
            dismissRequestProgressDialog();
            LogX.i(TAG, "request failed without an answer: " + code);
            // An invalidated token leads to reLogin, which also finishes this screen, so no dialog
            // is shown.
            if (code == HttpStatusCode.ERROR_TOKEN_INVALIDATED) {
                reLogin();
                return;
            }
            // No network gets its own dialog. Every other code, including the one assumed for a
            // missing error, gets the server-unavailable dialog.
            Dialog dialog = code == HttpStatusCode.ERROR_NETWORK_UNAVAILABLE
                    ? UIUtil.createCommonDialog(BaseActivity.this,
                            ResourceLoader.loadStringResourceId(BaseActivity.this, "CS_no_network_content"),
                            ResourceLoader.loadStringResourceId(BaseActivity.this, "CS_no_network_title")).create()
                    : UIUtil.createCommonDialog(BaseActivity.this,
                            ResourceLoader.loadStringResourceId(BaseActivity.this, "CS_server_unavailable_message"),
                            ResourceLoader.loadStringResourceId(BaseActivity.this, "CS_server_unavailable_title"))
                            .create();
            // The dialog is recorded so that onDestroy closes it, even when a finishing screen
            // does not show it.
            addManagedDialog(dialog);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }
}
