/*
 * Shows the account binding state of the bound device and lets the user switch or unbind the
 * remote account. initData reads is_bind, userName and homeToken from the launching intent, and
 * initView blanks the labels and hides both buttons. initComplete calls updateUIState to show them
 * only when the device is bound. Clicks hand off to RemoteController, which reports progress
 * through three TaskHandler callbacks with numeric result codes. A successful switch unbinds and
 * then binds again with homeToken, and every finish returns is_bind and userName to the caller.
 */
package com.huawei.gateway.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.controller.BindController;
import com.huawei.atp.device.remote.RemoteController;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

/**
 * 绑定完成界面
 * 
 */
public class BindCompleteActivity extends BaseActivity implements View.OnClickListener
{
    BindController bindController;

    private static final String TAG = "BindCompleteActivity";

    // 绑定状态 true：已绑定，false：未绑定
    private boolean isBind;

    /**
     * Appended to the state label while bound, and reset to "" whenever the state becomes unbound.
     */
    private String bindUserName;

    /**
     * Passed to bindAccount when a switch binds again.
     */
    private String homeToken;

    private RemoteController mRemoteController;

    /**
     * Read once in initData. When it is null, switch and unbind fail at once with a toast.
     */
    private Device device;

    /**
     * These codes go to setResult: 101 after a successful bind, 103 for a plain finish.
     */
    public static final int BIND_SUCESS = 101;

    public static final int NORMAL_FINISH = 103;

    public static final int UNBIND_SUCESS = 100;

    public static final int BIND_FAIL = 102;

    public static final int AUTH_SUCCESS_BIND = 200;

    // 当前绑定状态
    private TextView statusLable;

    // 切换远程
    private Button mSwitchAccountBtn;

    private TextView bindTip;

    // 解除绑定状态
    private Button mUnbindBtn;

    @Override
    protected void initData()
    {
        mRemoteController = new RemoteController(this);
        Intent intent = getIntent();
        // When the extra is absent the default is true, so the screen assumes the device is bound.
        isBind = intent.getBooleanExtra("is_bind", true);
        bindUserName = intent.getStringExtra("userName");
        homeToken = intent.getStringExtra("homeToken");
        device = DeviceManager.getInstance().getBindDevice();
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.settings_bind_sucess_layout);
        mSwitchAccountBtn = (Button) findViewById(R.id.switching_account);
        mUnbindBtn = (Button) findViewById(R.id.unbind);
        statusLable = (TextView) findViewById(R.id.bind_status_lable);
        bindTip = (TextView) findViewById(R.id.bind_tips);
        mSwitchAccountBtn.setOnClickListener(this);
        mUnbindBtn.setOnClickListener(this);
        statusLable.setText("");
        bindTip.setText("");
        // The buttons stay hidden until updateUIState shows them for a bound state.
        mSwitchAccountBtn.setVisibility(View.GONE);
        mUnbindBtn.setVisibility(View.GONE);

    }

    @Override
    protected void initComplete()
    {
        bindController = new BindController();
        // When the device is not bound, the labels stay blank and the buttons stay hidden.
        if (isBind)
        {

            updateUIState(getString(R.string.bind_tips));
        }

    }

    @Override
    public void onClick(View v)
    {
        boolean result = false;
        switch (v.getId())
        {
            case R.id.switching_account:
                result = switchAccount();
                // Once a task has started, the screen is cleared while it runs, and the
                // TaskHandler callbacks redraw it through updateUIState.
                if (result)
                {
                    clearUI();
                }
                break;
            case R.id.unbind:
                result = unBind();
                if (result)
                {
                    clearUI();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 解绑
     * 
     * @return true:已发起解绑，false：无绑定设备
     */
    private boolean unBind()
    {
        boolean result;
        if (null == device)
        {
            ToastUtil.showLongToast(this, R.string.unbind_fail);
            result = false;
        }
        else
        {
            // When the unbind could not start, false keeps the buttons for a retry.
            result = mRemoteController.unbindAccount(mHandler, this, mUnbindHandler);
            if (!result)
            {
                ToastUtil.showLongToast(this, R.string.unbind_fail);
            }
        }
        return result;
    }

    /**
     * 切换远程
     * 
     */
    private boolean switchAccount()
    {
        boolean result;
        if (null == device)
        {
            ToastUtil.showLongToast(this, R.string.swtich_fail);
            result = false;
        }
        else
        {
            // As in unBind, false keeps the buttons when the switch could not start.
            result = mRemoteController.switchAccount(mHandler, this, mSwitchHandler);
            if (!result)
            {
                ToastUtil.showLongToast(this, R.string.swtich_fail);
            }
        }

        return result;
    }

    /**
     * 绑定
     * 
     */
    public void bind()
    {
        // Binds the intent's homeToken to the device taken in initData. The outcome arrives in
        // mBindHandler.
        mRemoteController.bindAccount(mHandler, mBindHandler, device, homeToken);
    }

    /**
     * 绑定失败
     * 
     */
    public void bindFail()
    {
        // A bind is reached through the switch flow, so its failure shows the switch-failure text
        // as both the toast and the tip, and leaves the state unbound.
        ToastUtil.showShortToast(this, getString(R.string.swtich_fail));
        closeProgressDialog();
        isBind = false;
        bindUserName = "";
        updateUIState(getString(R.string.swtich_fail));
    }

    RemoteController.TaskHandler mBindHandler = new RemoteController.TaskHandler()
    {

        @Override
        public void handlerResult(int restultCode, String loginName)
        {
            // Code 7 or 9 calls bindFail. Code 8 opens a progress dialog. Code 0 marks the state
            // bound with loginName and finishes with BIND_SUCESS. Code -1 marks it unbound and
            // shows cloud_bind_fail. Any other code is ignored.
            if (7 == restultCode)
            {
                bindFail();
            }
            else if (8 == restultCode)
            {
                showProgDialog(getString(R.string.remote_control_title), getString(R.string.bind_msg));
            }
            else if (9 == restultCode)
            {
                bindFail();
            }
            else if (9 == restultCode)
            {
                closeProgressDialog();
            }
            else if (0 == restultCode)
            {
                isBind = true;
                bindUserName = loginName;
                finish(BIND_SUCESS);
            }
            else if (-1 == restultCode)
            {
                LogUtil.v(TAG, "resultCode = " + restultCode);
                isBind = false;
                bindUserName = "";
                updateUIState(getString(R.string.cloud_bind_fail));
            }
        }
    };

    RemoteController.TaskHandler mSwitchHandler = new RemoteController.TaskHandler()
    {

        @Override
        public void handlerResult(int restultCode, String loginName)
        {
            // Codes 30 and 32 show the switch-failure tip. Code 31 opens a progress dialog and 33
            // does nothing. Code 2 resets the state to unbound and calls bind(), so a switch ends
            // by binding again. Code -2 closes the dialog and shows unbind_fail.
            if (30 == restultCode)
            {
                updateUIState(getString(R.string.swtich_fail));
            }
            else if (31 == restultCode)
            {
                showProgDialog(getString(R.string.remote_control_title), getString(R.string.swtich_bind_msg));
            }
            else if (32 == restultCode)
            {
                updateUIState(getString(R.string.swtich_fail));
            }
            else if (33 == restultCode)
            {

            }
            else if (2 == restultCode)
            {
                closeProgressDialog();
                isBind = false;
                bindUserName = "";
                bind();
            }
            else if (-2 == restultCode)
            {
                closeProgressDialog();
                updateUIState(getString(R.string.unbind_fail));
            }
        }
    };

    RemoteController.TaskHandler mUnbindHandler = new RemoteController.TaskHandler()
    {

        @Override
        public void handlerResult(int restultCode, String loginName)
        {
            // Codes 40 and 42 show unbind_fail. Code 41 opens a progress dialog and 43 does
            // nothing. Code 1 closes the dialog and marks the state unbound, so updateUIState
            // hides both buttons. Code -2 closes the dialog and shows the failure.
            if (40 == restultCode)
            {
                updateUIState(getString(R.string.unbind_fail));
            }
            else if (41 == restultCode)
            {
                showProgDialog(getString(R.string.remote_control_title), getString(R.string.unbind_msg));
            }
            else if (42 == restultCode)
            {
                updateUIState(getString(R.string.unbind_fail));
            }
            else if (43 == restultCode)
            {

            }
            else if (1 == restultCode)
            {
                closeProgressDialog();
                isBind = false;
                bindUserName = "";
                updateUIState(getString(R.string.unbind_success));
            }
            else if (-2 == restultCode)
            {
                closeProgressDialog();
                updateUIState(getString(R.string.unbind_fail));
            }
        }
    };

    /**
     * 刷新绑定状态界面
     * 
     * @param message
     *            提示信息
     */
    public void updateUIState(String message)
    {
        // current_state is filled with the bound or unbound word, and while bound the user name is
        // added at the end. For example, a bound "user01" gives the bound text followed by
        // "user01".
        String state = getString(R.string.current_state, isBind ? getString(R.string.current_state_binded) : getString(R.string.current_state_unbinded));
        if (isBind)
        {
            state += bindUserName;
        }
        // Each view is checked for null so a callback is not broken by a view that is not set.
        if (null != statusLable)
        {
            statusLable.setText(state);
        }

        if (null != bindTip)
        {
            bindTip.setText(message);
        }

        // Switch and unbind are offered only while bound.
        if (null != mSwitchAccountBtn)
        {
            mSwitchAccountBtn.setVisibility(isBind ? View.VISIBLE : View.GONE);
        }

        if (null != mUnbindBtn)
        {
            mUnbindBtn.setVisibility(isBind ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 切换绑定状态清空UI
     * 
     */
    public void clearUI()
    {
        if (null != statusLable)
        {
            statusLable.setText("");
        }

        if (null != bindTip)
        {
            bindTip.setText("");
        }

        if (null != mSwitchAccountBtn)
        {
            mSwitchAccountBtn.setVisibility(View.GONE);
        }

        if (null != mUnbindBtn)
        {
            mUnbindBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 返回处理
     * 
     * @param resultCode
     *            结果码
     */
    public void finish(int resultCode)
    {
        // The result intent always carries the current isBind and bindUserName, whichever code is
        // returned.
        Intent intent = new Intent();
        intent.putExtra("is_bind", isBind);
        intent.putExtra("userName", bindUserName);
        setResult(resultCode, intent);
        // super.finish() is called here because the finish() override below calls back into this
        // method.
        super.finish();
    }

    @Override
    public void finish()
    {
        // A plain finish(), such as Activity's default back handling, reports NORMAL_FINISH with
        // the current binding state.
        finish(NORMAL_FINISH);
    }
}
