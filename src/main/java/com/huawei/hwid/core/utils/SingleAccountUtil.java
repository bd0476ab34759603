/*
 * Keeps only one Huawei account on the device by letting the user choose which to keep.
 * checkHwAccounts reads the accounts of type com.huawei.hwid and reports success at once when
 * there is at most one. Otherwise it shows a radio-button dialog of account names. On OK it
 * removes the chosen name from the list and starts a chain of removeAccount calls that deletes the
 * others one at a time. The static list, selected index and progress dialog are shared by the
 * dialog listeners and the removal chain, and are reset to null when the chain ends or the dialog
 * is cancelled.
 */
package com.huawei.hwid.core.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.ui.common.customctrl.CustomAlertDialog;

import java.util.ArrayList;

/**
 * 华为账户单账户方案控制工具类
 *
 */
public class SingleAccountUtil {

    private static final String TAG = "SingleAccountUtil";

    /**
     * Radio button id of the account to keep; because button ids are assigned 0..n-1 in list
     * order, it is also that account's index in mAccountNames.
     */
    static int selectedId;

    /**
     * Names still to process; the removal chain always deletes the head, and the list becomes null
     * when the flow finishes or is cancelled.
     */
    static ArrayList<String> mAccountNames;

    static ProgressDialog mProgressDialog;

    /**
     * 设备上是否不需要应用传递style值
     */
    private static final int NEEDLESS_SETTING_THEME = 0;

    /**
     * 检查华为账号数量，若大于1，弹出选择账号对话框
     *
     * @param context 上下文对象
     * @param callback 回调
     */
    public static void checkHwAccounts(final Context context, final ChooseAccountDialogCallback callback) {
        Account[] accs = AccountManager.get(context).getAccountsByType("com.huawei.hwid");
        // With zero or one account there is nothing to choose, so the callback gets true without
        // showing any dialog.
        if (accs == null || 1 >= accs.length) {
            callback.onFinish(true);
        } else {
            showChooseAccountDialog(context, callback);
        }
    }

    /**
     * 显示选择账号Dialog
     *
     * @param context 上下文对象
     * @param callback 回调
     */
    private static void showChooseAccountDialog(final Context context, final ChooseAccountDialogCallback callback) {
        // 存在EMUI主题且SDK版本不低于16时不传递主题，否则传递3
        final CustomAlertDialog chooseAccountDialog;
        // getIdentifier returns 0 when the Emui theme is absent, so comparing against
        // NEEDLESS_SETTING_THEME (also 0) tests whether that theme exists.
        if (Build.VERSION.SDK_INT >= 16
                && NEEDLESS_SETTING_THEME != context.getResources().getIdentifier(
                        "androidhwext:style/Theme.Emui", null, null)) {
            chooseAccountDialog = new CustomAlertDialog(context, NEEDLESS_SETTING_THEME);
        } else {
            chooseAccountDialog = new CustomAlertDialog(context, 3);
        }

        // Accounts are read again here to fill the shared name list that the OK handler and
        // removeAccount consume.
        Account[] accs = AccountManager.get(context).getAccountsByType("com.huawei.hwid");
        LogX.i(TAG, "accs length->" + accs.length);
        mAccountNames = new ArrayList<String>();
        for (Account acc : accs) {
            LogX.i(TAG, "accountName->" + acc.name);
            mAccountNames.add(acc.name);
        }
        chooseAccountDialog.setIcon(0);
        chooseAccountDialog.setTitle(ResourceLoader.loadStringResourceId(context, "CS_input_password_title"));
        View myView = View.inflate(context, ResourceLoader.loadLayoutResourceId(context,
                "cs_choose_account_dialog"), null);
        chooseAccountDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        chooseAccountDialog.dismiss();
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(context);
                        }
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                        // remove(int) removes by index, not by value. For example, with [a, b, c]
                        // and b checked (id 1), the list becomes [a, c], which are the names to
                        // delete.
                        mAccountNames.remove(selectedId);
                        // The chain starts with the first remaining name. At least one name is
                        // left here, because the dialog is only shown for two or more accounts.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                removeAccount(context, mAccountNames.get(0), callback);
                            }
                        }).start();
                    }
                });
        final RadioGroup radioGroup = (RadioGroup) myView.findViewById(ResourceLoader.loadIdResourceId(context,
                "radioGroup_logined_accounts"));
        int idCount = 0;
        for (String accountName : mAccountNames) {
            RadioButton radioBtn = new RadioButton(context);
            // Ids start at 0 and follow list order, so a checked id maps straight back to a list
            // index.
            radioBtn.setId(idCount);
            radioBtn.setText(accountName);
            radioGroup.addView(radioBtn, idCount);
            idCount++;
        }
        // Gives the group the id just after the last button's id, keeping it distinct from the ids
        // 0..n-1.
        radioGroup.setId(idCount);
        chooseAccountDialog.setView(myView);
        chooseAccountDialog.setCanceledOnTouchOutside(false);
        chooseAccountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
                mAccountNames = null;
                // Cancelling means no account was removed, so the caller is told false.
                callback.onFinish(false);
            }
        });
        chooseAccountDialog.show();
        final Button button_OK = chooseAccountDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button_OK != null) {
            // OK stays disabled until a radio button is checked, so selectedId always refers to a
            // real choice before removal starts.
            button_OK.setEnabled(false);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedId = checkedId;
                button_OK.setEnabled(true);
            }
        });

    }

    /**
     * 递归移除除选中账号外的其它账号
     *
     * @param context 上下文对象
     * @param account 用户账号
     */
    static void removeAccount(final Context context, String account, final ChooseAccountDialogCallback callback) {
        // Each removal's callback drops the head name and removes the next one. For [a, c], it
        // removes a, leaving [c], then removes c, leaving []. On the empty list it closes the
        // progress dialog, clears the shared state and reports true.
        HwAccountManagerBuilder.getInstance(context).removeAccount(account, "com.huawei.hwid",
                new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        if (mAccountNames.size() >= 1) {
                            mAccountNames.remove(0);
                        }
                        if (mAccountNames.isEmpty()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mAccountNames = null;
                            callback.onFinish(true);
                        } else {
                            removeAccount(context, mAccountNames.get(0), callback);
                        }
                    }
                });
    }

    /**
     * onFinish receives true when at most one account was present or the others were removed, and
     * false when the dialog was cancelled.
     */
    public interface ChooseAccountDialogCallback {
        void onFinish(Boolean result);
    }

}
