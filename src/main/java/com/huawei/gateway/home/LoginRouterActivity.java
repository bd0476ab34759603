/*
 * Collects a device password, logs in through DeviceManager, and then either opens a setup screen
 * or returns to the caller. initView fills the title and device name from the "tip" and "name"
 * intent extras. initComplete gets the manager, builds the progress dialog and attaches the login
 * button's listener. The request callback dismisses the dialog. On success it saves both password
 * forms, may open DiagnoseActivity as a guide or wizard, and finishes with RESULT_OK. Every
 * failure sets result -101 and shows a toast chosen by error category.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.atp.common.EncyptUtil;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.bean.LoginEntity;
import com.huawei.gateway.setting.DiagnoseActivity;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class LoginRouterActivity extends BaseActivity
{

    private Context mContext;

    private Button login;

    private CustomTitle title;

    private TextView nametext;

    private EditText pw;

    private static String TAG = "LoginRouterActivity";

    private DeviceManager deviceMng;

    /**
     * Text last read from the field; each click on the login button overwrites it.
     */
    private String password;

    /**
     * Created in initComplete, shown for each request, and dismissed in both callbacks and in
     * onDestroy.
     */
    private CustomProgressDialog dialog;

    @Override
    protected void initData()
    {
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.login_activity_layout);
        mContext = this;
        // Either extra may be absent, and the values are passed to the views as they are.
        String tip = getIntent().getStringExtra("tip");
        String name = getIntent().getStringExtra("name");
        title = (CustomTitle)findViewById(R.id.custom_title);
        title.setTitleLabel(tip);
        title.setBackgroundColor(android.R.color.transparent);
        nametext = (TextView)findViewById(R.id.device_name);
        nametext.setText(name);
        pw = (EditText)findViewById(R.id.device_pw);
        login = (Button)findViewById(R.id.login);
    }

    @Override
    protected void initComplete()
    {
        // The listener and dialog are set up here, after initView has found the button.
        deviceMng = DeviceManager.getInstance();
        dialog = new CustomProgressDialog(mContext);
        dialog.setMessage(getString(R.string.login));
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                password = pw.getText().toString();
                // Empty input is rejected locally with a toast, and no request is sent.
                if ((password == null) || password.equals(""))
                {
                    ToastUtil.showShortToast(mContext, R.string.login_wrong);
                    return;
                }
                // Sends the encoded form and also passes the plain text, so both can be saved if
                // the login succeeds.
                login(EncyptUtil.encodePassword(password), password);
            }
        });
    }

    /**
     * Opens the channel guide only when the device reports channel-wizard support and has not been
     * guided yet, and returns true only in that case so the caller can skip its own wizard launch;
     * a null device or null capability returns false.
     */
    private boolean tryGoToGuide(Device device)
    {
        boolean isGoGuide = false;

        if (device == null)
        {
            return isGoGuide;
        }

        LogUtil.d(TAG, "device.hasGuided:" + device.hasGuided
                + "  go Guided Wizard :" + !device.isHasGuided());
        LogUtil.d(TAG, "device.getDeviceCapability is not null  "
                + (device.getDeviceCapability() != null));
        if (device.getDeviceCapability() != null)
        {
            LogUtil.d(TAG,
                    "getSupportChannelWizard "
                            + device.getDeviceCapability().getSupportChannelWizard());
        }

        LogUtil.d(TAG, "go or not " + !device.isHasGuided());
        if (device != null && device.getDeviceCapability() != null
                && device.getDeviceCapability().getSupportChannelWizard()
                && !device.isHasGuided())
        {
            Intent intent = new Intent();
            intent.setClass(mContext, DiagnoseActivity.class);
            // The extra "is_channel_guide" marks this launch as the channel guide, unlike the
            // plain wizard launch in login, which sends only "ISFRIST".
            intent.putExtra("ISFRIST", true);
            intent.putExtra("is_channel_guide", true);
            setResult(RESULT_OK);
            goToActivity(intent, true);
            LogUtil.v(TAG, "Login to DiagnoseActivity");
            isGoGuide = true;
        }
        return isGoGuide;
    }

    private void login(final String password, final String origPassword)
    {
        // When the activity is finishing, the dialog is skipped but the request is still sent.
        if (!isFinishing())
        {
            dialog.show();
        }

        LogUtil.d(TAG, "login in LoginRouter dialog");

        deviceMng.login(password, new IControllerCallback()
        {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                                         Object result)
            {
                // The result is cast to LoginEntity; a null entity goes to the failure branch with
                // a null category and the generic message.
                LoginEntity login = (LoginEntity)result;

                if (dialog != null)
                {
                    dialog.dismiss();
                }

                // Only the category "ok" counts as success.
                if ((login != null)
                        && (login.errorCategory != null && login.errorCategory.equals("ok")))
                {
                    // Credentials are saved before any routing, so the screen opened next can use
                    // them.
                    deviceMng.save(password, origPassword);
                    LogUtil.e(TAG,
                            "clicklogin login.isWizard() = " + login.isWizard());
                    // The guide takes priority: the wizard opens only if no guide was started and
                    // the entity asks for a wizard. In every case the activity then finishes with
                    // RESULT_OK.
                    if (!tryGoToGuide(deviceMng.getBindDevice())
                            && (login != null) && login.isWizard())
                    {
                        Intent intent = new Intent();
                        intent.setClass(mContext, DiagnoseActivity.class);
                        intent.putExtra("ISFRIST", true);
                        setResult(RESULT_OK);
                        goToActivity(intent, true);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    String errorCategory = (login != null) ? login.errorCategory : null;
                    LogUtil.d(TAG, "login failure: errCategory-"
                            + errorCategory);
                    // -101 marks a failed login in the result the caller receives, instead of
                    // RESULT_OK.
                    setResult(-101);
                    // Known categories map to their own messages; any other value, including null,
                    // falls through to login_fail, since TextUtils.equals accepts null.
                    if (TextUtils.equals("Three_time_err",
                            errorCategory))
                    {
                        ToastUtil.showShortToast(mContext,
                                R.string.login_err_three_time);
                    }
                    else if (TextUtils.equals(
                            "Duplicate_login",
                            errorCategory))
                    {
                        ToastUtil.showShortToast(mContext,
                                R.string.login_err_dup_login);
                    }
                    else if (TextUtils.equals(
                            "Too_Many_user",
                            errorCategory))
                    {
                        ToastUtil.showShortToast(mContext,
                                R.string.login_err_many_user);
                    }
                    else if (TextUtils.equals(
                            "user_pass_err",
                            errorCategory))
                    {
                        ToastUtil.showShortToast(mContext,
                                R.string.login_err_usrpass_err);
                    }
                    else
                    {

                        ToastUtil.showShortToast(mContext, R.string.login_fail);
                    }
                }
            }

            // A request-level failure gets the same dialog cleanup and -101 result as a rejected
            // login, but always the generic message.
            @Override
            public void onRequestFailure(int controlId, int statusCode,
                                         Object result)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                LogUtil.d(TAG, "login failure: Request Failure");
                ToastUtil.showShortToast(mContext, R.string.login_fail);
                setResult(-101);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Nulling the field after dismissing makes the callbacks' null checks skip the dialog if a
        // response arrives after destruction.
        if (null != dialog)
        {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
