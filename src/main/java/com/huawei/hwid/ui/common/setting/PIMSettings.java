/*
 * Lets the user edit a nickname and a device alias and saves any changes through asynchronous
 * server requests. The launch intent seeds paired "old" and "new" copies of user, account and
 * device info. Edits only touch the new copies, and comparing each pair decides both whether Done
 * is enabled and which requests to send. On Done, a changed nickname is first verified by a check
 * request, whose callback continues into updateUserInfo. That method sends a user-info update, a
 * device-info update, or both; when both are needed, the device update is started from the
 * user-update callback.
 */
package com.huawei.hwid.ui.common.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.CheckNicknameRequest;
import com.huawei.hwid.core.model.http.request.UpdateDeviceInfoRequest;
import com.huawei.hwid.core.model.http.request.UpdateUserInfoRequest;
import com.huawei.hwid.core.preferences.AccountInfoPreferences;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.TerminalInfo;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.style.TextEditStyleAdapter;

import java.util.Locale;

public class PIMSettings extends BaseActivity
{
    private static final String TAG = "PIMSettings";

    /**
     * Request-type codes carried by UpDateUsercallBack; on success, UPDATEUSERINFO_REQUEST
     * finishes the activity, while UPDATEUSERINFOANDDEVICEINFO_REQUEST goes on to send the device
     * update. The two values only need to differ.
     */
    private static final int UPDATEUSERINFO_REQUEST = 1;

    private static final int UPDATEUSERINFOANDDEVICEINFO_REQUEST = 13;

    private Button mDoneBtn;

    private EditText mNameEdit;

    /**
     * The old copies are filled once from the intent and not changed afterwards in this class, so
     * they act as the baseline for every isObjectEquals comparison.
     */
    private UserInfo mOldUserInfo;

    private UserInfo mNewUserInfo;

    private UserAccountInfo mOldUserAccountInfo;

    private UserAccountInfo mNewUserAccountInfo;

    /**
     * Device info pair, filled from the same intent extras so both copies start out identical.
     */
    private DeviceInfo mNewDeviceInfo = null;

    private DeviceInfo mOldDeviceInfo = null;

    private EditText mDeviceNameEdit;

    /**
     * Mobile number sent with the user update; it is overwritten only when the new account info
     * differs from the old one.
     */
    String mMobilePhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        initResourceRefs(intent);
    }

    private void initResourceRefs(Intent intent)
    {
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_base_info_setting"),
            ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_pim_settings"));
        
        mOldUserInfo = new UserInfo();
        mOldUserInfo.setNickName(intent.getStringExtra("nickName"));

        mNewUserInfo = new UserInfo();
        // Both nickname copies start from the same extra so they compare equal until the user
        // edits the field.
        mNewUserInfo.setNickName(intent.getStringExtra("nickName"));
        // The language code is set only on the new copy, which is the one sent in
        // UpdateUserInfoRequest.
        mNewUserInfo.setLanguageCode(Locale.getDefault().getLanguage());

        mOldUserAccountInfo = new UserAccountInfo();
        mOldUserAccountInfo.setMobilePhone(intent.getStringExtra("mobilePhone"));

        mNewUserAccountInfo = new UserAccountInfo();
        mNewUserAccountInfo.setMobilePhone(intent.getStringExtra("mobilePhone"));
        mNewDeviceInfo = new DeviceInfo();
        mOldDeviceInfo = new DeviceInfo();

        mNewDeviceInfo.setTerminalType(intent.getStringExtra("terminalType"));
        mNewDeviceInfo.setDeviceID(intent.getStringExtra("deviceID"));
        mNewDeviceInfo.setDeviceType(intent.getStringExtra("deviceType"));
        mNewDeviceInfo.setDeviceAliasName(intent.getStringExtra("deviceAliasName"));

        mOldDeviceInfo.setTerminalType(intent.getStringExtra("terminalType"));
        mOldDeviceInfo.setDeviceID(intent.getStringExtra("deviceID"));
        mOldDeviceInfo.setDeviceType(intent.getStringExtra("deviceType"));
        mOldDeviceInfo.setDeviceAliasName(intent.getStringExtra("deviceAliasName"));

        mNameEdit = (EditText) this.findViewById(ResourceLoader.loadIdResourceId(this,
            "edit_name"));
        mNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Validation attached to the name field: a name with a leading or trailing blank gets an
        // error and disables Done, while a valid name is stored trimmed in mNewUserInfo before
        // Done is recomputed.
        new TextEditStyleAdapter(mNameEdit)
        {

            @Override
            public void onFocusChangeCheck(View v, boolean hasFocus)
            {
                // On focus loss the field is re-checked but an error is only ever set here, never
                // cleared; clearing happens in onTextChanged.
                if (!hasFocus)
                {
                    String errorPrompt = getString(ResourceLoader.loadStringResourceId(
                        PIMSettings.this, "CS_input_exist_invalid_blank"));
                    if (isInvalidInput())
                    {
                        mNameEdit.setError(errorPrompt);
                        mDoneBtn.setEnabled(false);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count)
            {
                super.onTextChanged(s, start, before, count);
                // The error is cleared first so that setDoneBtnEnabled, which disables Done while
                // getError() is non-null, does not keep a previous keystroke's error once the text
                // becomes valid.
                mNameEdit.setError(null);
                if (isInvalidInput())
                {
                    String errorPrompt = getString(ResourceLoader.loadStringResourceId(
                        PIMSettings.this, "CS_input_exist_invalid_blank"));
                    mNameEdit.setError(errorPrompt);
                    mDoneBtn.setEnabled(false);
                }
                else
                {
                    String nickName = mNameEdit.getText().toString().trim();
                    mNewUserInfo.setNickName(nickName);
                    setDoneBtnEnabled();
                }
            }

        };

        // mDoneBtn must be assigned before the setText calls below, because both text watchers
        // fire on setText and dereference it.
        mDoneBtn = (Button) this.findViewById(ResourceLoader.loadIdResourceId(this,
            "btn_done"));
        mDoneBtn.setOnClickListener(mDoneBtnListener);

        Button cancelBtn = (Button) this.findViewById(ResourceLoader.loadIdResourceId(
            this, "btn_cancel"));
        cancelBtn.setOnClickListener(mCancelBtnListener);

        mDeviceNameEdit = (EditText) this.findViewById(ResourceLoader.loadIdResourceId(
            this, "devicename_edit"));
        // The watcher is attached before setText so the initial alias also flows through it into
        // mNewDeviceInfo and refreshes Done.
        mDeviceNameEdit.addTextChangedListener(mDeviceNameTextWatcher);
        mDeviceNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        String deviceName = intent.getStringExtra("deviceAliasName");
        mDeviceNameEdit.setText(deviceName);

        // An existing nickname locks the name field: setting the text fires the adapter's
        // onTextChanged, then the field is disabled and grayed so only the device alias can be
        // edited, and focus moves there.
        if (StringUtil.isValidString(mOldUserInfo.getNickName()))
        {
            mNameEdit.setText(mOldUserInfo.getNickName().trim());
            mNameEdit.setEnabled(false);
            mNameEdit.setTextColor(Color.GRAY);
            mDeviceNameEdit.requestFocus();
        }
    }

    /**
     * Stores the trimmed alias on every change with no validation; an empty alias is instead
     * rejected in doneEvent.
     */
    private final TextWatcher mDeviceNameTextWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String deviceName = mDeviceNameEdit.getText().toString().trim();
            mNewDeviceInfo.setDeviceAliasName(deviceName);
            setDoneBtnEnabled();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * The null check lets this run safely before the field is looked up; the blank test itself is
     * delegated to StringUtil.isHeadOrEndExistBlank.
     */
    private boolean isInvalidInput()
    {
        return mNameEdit != null
            && StringUtil.isHeadOrEndExistBlank(mNameEdit.getText().toString());
    }

    private View.OnClickListener mDoneBtnListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            doneEvent();
        }
    };

    private View.OnClickListener mCancelBtnListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    /**
     * Builds the user update from mNewUserInfo and sends it asynchronously. requestType travels
     * into UpDateUsercallBack, so the callback knows whether a device update must follow. The
     * saving progress dialog is shown after the request is queued.
     */
    private void sendUpdateUserInfoRequest(int requestType)
    {
        if (!mNewUserAccountInfo.isObjectEquals(mOldUserAccountInfo))
        {
            mMobilePhone = mNewUserAccountInfo.getMobilePhone();
        }

        Bundle upDateUserBundle = new Bundle();
        HttpRequest updateUserinfoRequest = new UpdateUserInfoRequest(
            getUserId_2(), mMobilePhone, null, mNewUserInfo, upDateUserBundle);
        RequestManager.sendRequestAsyn(this, updateUserinfoRequest,
            getAccountName(), getHandler(new UpDateUsercallBack(this,
                updateUserinfoRequest, requestType)));
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this,
            "CS_saving")));
    }

    /**
     * Three outcomes: an empty trimmed alias shows a dialog and sends nothing; a nickname
     * differing from the original (e.g. null to "amy") sends a check request first; otherwise
     * updateUserInfo runs directly. Because the nickname comparison only runs when the alias is
     * non-empty, an empty alias blocks even a nickname change.
     */
    private void doneEvent()
    {
        if (TextUtils.isEmpty(mDeviceNameEdit.getText().toString().trim()))
        {
            String msg = getString(ResourceLoader.loadStringResourceId(this,
                "CS_devicename_null"));
            UIUtil.createCommonDialog(
                this,
                ResourceLoader.loadStringResourceId(this, "CS_notification"), msg)
                .show();
        }
        else if (null != mNewUserInfo.getNickName()
            && !mNewUserInfo.getNickName().equals(mOldUserInfo.getNickName()))
        {
            // For the nickname check the progress dialog is made not auto-cancelable before it is
            // shown; a successful check continues into updateUserInfo, which shows the saving
            // dialog again.
            setProgressDialogAutoCancelable(false);

            HttpRequest checkNicknameRequest = new CheckNicknameRequest(mNameEdit
                .getText().toString().trim());
            RequestManager.sendRequestAsyn(this, checkNicknameRequest,
                getAccountName(), getHandler(new CheckNicknameCallBack(this,
                    checkNicknameRequest)));
            showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(
                this, "CS_saving")));
        }
        else
        {
            updateUserInfo();
        }
    }

    private void updateUserInfo()
    {
        // A blank alias is replaced by the device name from TerminalInfo before the device pair is
        // compared.
        if (null != mNewDeviceInfo
            && TextUtils.isEmpty(mDeviceNameEdit.getText().toString().trim()))
        {
            mNewDeviceInfo.setDeviceAliasName(TerminalInfo.getDeviceName(this));
        }
        // If user or account info changed and the device info also changed, the combined type is
        // sent, and the device update follows from its callback. If only user or account info
        // changed, only the user update is sent. A device-only change sends just the device
        // update, and no change finishes at once. Example: the nickname is locked and the alias
        // goes from "Phone" to "Tablet", so the third branch runs.
        if (((null != mNewUserInfo && !mNewUserInfo.isObjectEquals(mOldUserInfo)) || (null != mNewUserAccountInfo && !mNewUserAccountInfo
            .isObjectEquals(mOldUserAccountInfo))) && (null != mNewDeviceInfo && !mNewDeviceInfo
            .isObjectEquals(mOldDeviceInfo)))
        {
            sendUpdateUserInfoRequest(UPDATEUSERINFOANDDEVICEINFO_REQUEST);
        }
        else if ((null != mNewUserInfo && !mNewUserInfo.isObjectEquals(mOldUserInfo))
            || (null != mNewUserAccountInfo && !mNewUserAccountInfo
                .isObjectEquals(mOldUserAccountInfo)))
        {
            sendUpdateUserInfoRequest(UPDATEUSERINFO_REQUEST);
        }
        else if (null != mNewDeviceInfo && !mNewDeviceInfo.isObjectEquals(mOldDeviceInfo))
        {
            sendUpdateDeviceInfoRequest(getUserId_2(), mNewDeviceInfo);
        }
        else
        {
            finish();
        }
    }

    /**
     * Success handling depends on callbackType; a value other than the two codes does nothing
     * after super.onSuccess.
     */
    class UpDateUsercallBack extends ForegroundRequestCallback
    {
        private int callbackType;

        public UpDateUsercallBack(Context context, HttpRequest request,
            int requestType)
        {
            super(context);
            callbackType = requestType;
        }

        @Override
        public void onSuccess(Bundle bundle)
        {
            super.onSuccess(bundle);
            if (UPDATEUSERINFO_REQUEST == callbackType)
            {
                finish();
            }
            else if (UPDATEUSERINFOANDDEVICEINFO_REQUEST == callbackType)
            {
                sendUpdateDeviceInfoRequest(getUserId_2(), mNewDeviceInfo);
            }
        }

        @Override
        public void onFail(Bundle bundle)
        {
            // A fail bundle flagged isRequestSuccess runs the success path with a null bundle
            // first; the base failure handling in super.onFail still runs afterwards.
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess)
            {
                onSuccess(null);
            }
            super.onFail(bundle);
        }
    }

    /**
     * Last request in every path that changes device info; its callback ends the activity or
     * triggers re-login.
     */
    private void sendUpdateDeviceInfoRequest(String userID, DeviceInfo deviceInfo)
    {
        Bundle upDateDeviceBundle = new Bundle();

        HttpRequest updateDeviceinfoRequest = new UpdateDeviceInfoRequest(this,
            userID, deviceInfo, upDateDeviceBundle);
        RequestManager.sendRequestAsyn(this, updateDeviceinfoRequest,
            getAccountName(), getHandler(new UpDateDevicecallBack(this,
                updateDeviceinfoRequest)));
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this,
            "CS_saving")));
    }

    class UpDateDevicecallBack extends ForegroundRequestCallback
    {

        public UpDateDevicecallBack(Context context, HttpRequest request)
        {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle)
        {
            super.onSuccess(bundle);
            finish();
        }

        @Override
        public void onFail(Bundle bundle)
        {
            // Only a fail bundle flagged isRequestSuccess is examined here: the progress dialog is
            // dismissed and the error code picks re-login or finish. super.onFail runs in every
            // case.
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess)
            {
                ErrorStatus error = (ErrorStatus) bundle.getParcelable("requestError");
                dismissRequestProgressDialog();
                // user no longer bound to this device
                if (70002013 == error.getErrorCode())
                {
                    // The account is removed first; the new alias is then stored in
                    // AccountInfoPreferences under the account name before the toast and reLogin.
                    HwAccountManagerBuilder.getInstance(PIMSettings.this)
                        .removeAccount(getAccountName(), "com.huawei.hwid");
                    LogX.i(TAG, "USER_NOT_BIND_DEVICE");
                    AccountInfoPreferences accPreference = new AccountInfoPreferences(
                        PIMSettings.this);
                    accPreference.saveString(getAccountName(),
                        mNewDeviceInfo.getDeviceAliasName());
                    UIUtil.makeToast(
                        PIMSettings.this,
                        getString(ResourceLoader.loadStringResourceId(PIMSettings.this,
                            "CS_account_change")), Toast.LENGTH_LONG);
                    reLogin();
                }
                else
                {
                    finish();
                }

            }
            super.onFail(bundle);
        }
    }

    /**
     * Shows the nickname-exists message; CheckNicknameCallBack uses it when the returned flag is
     * non-zero, empty or missing.
     */
    private void showNickNameNotExistDialog()
    {
        String msg = getString(ResourceLoader.loadStringResourceId(this,
            "CS_nickname_exist"));
        UIUtil.createCommonDialog(this,
            ResourceLoader.loadStringResourceId(this, "CS_notification"), msg).show();
    }

    private void showNickNameIllegalDialog()
    {
        String msg = getString(ResourceLoader.loadStringResourceId(this,
            "CS_nickname_illegal"));
        UIUtil.createCommonDialog(this,
            ResourceLoader.loadStringResourceId(this, "CS_notification"), msg).show();
    }

    /**
     * Operator precedence groups this as (all three pairs equal) OR (name field has an error).
     * Done is therefore disabled when nothing has changed or the name is invalid. Example: a
     * changed alias while the name field shows an error still leaves Done disabled.
     */
    private void setDoneBtnEnabled()
    {
        if ((mNewUserInfo.isObjectEquals(mOldUserInfo))
            && (mNewUserAccountInfo.isObjectEquals(mOldUserAccountInfo))
            && (mNewDeviceInfo.isObjectEquals(mOldDeviceInfo)) || mNameEdit.getError() != null)
        {
            mDoneBtn.setEnabled(false);
        }
        else
        {
            mDoneBtn.setEnabled(true);
        }
    }

    /**
     * Decides whether a changed nickname may be saved: on approval it hands over to
     * updateUserInfo, otherwise it shows a dialog.
     */
    class CheckNicknameCallBack extends ForegroundRequestCallback
    {

        public CheckNicknameCallBack(Context context, HttpRequest request)
        {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle)
        {
            super.onSuccess(bundle);
            String nickNameExist = bundle.getString("isExistNickname");
            if (!TextUtils.isEmpty(nickNameExist))
            {
                LogX.d(
                    TAG,
                    "CheckNicknameCallBack -> onSuccess ->nickNameExist :"
                        + nickNameExist);
                // "0" proceeds to updateUserInfo and returns while keeping the progress dialog up.
                // Any other number, like an empty or missing value, falls through to dismiss the
                // dialog and show the nickname-exists message.
                if (Integer.valueOf(nickNameExist) == 0)
                {
                    updateUserInfo();
                    return;
                }
            }
            else
            {
                LogX.e(TAG,
                    "CheckNicknameCallBack -> onSuccess ->nickNameExist is null or empty");
            }
            dismissRequestProgressDialog();
            showNickNameNotExistDialog();
        }

        @Override
        public void onFail(Bundle bundle)
        {
            // Only a flagged fail bundle is examined here. The illegal-nickname code shows its
            // dialog and returns, skipping super.onFail, while a null error or any other code
            // falls through to super.onFail.
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess)
            {
                dismissRequestProgressDialog();
                ErrorStatus error = (ErrorStatus) bundle.getParcelable("requestError");
                if (null != error)
                {
                    LogX.d(TAG,
                        "CheckNicknameCallBack->onFail->error.getErrorCode(): "
                            + error.getErrorCode());
                    // nickname rejected as illegal
                    if (70005003 == error.getErrorCode())
                    {
                        dismissRequestProgressDialog();
                        showNickNameIllegalDialog();
                        return;
                    }
                }
                else
                {
                    LogX.e(TAG, "CheckNicknameCallBack->onFail->error is null");
                }
            }
            super.onFail(bundle);
        }
    }
}
