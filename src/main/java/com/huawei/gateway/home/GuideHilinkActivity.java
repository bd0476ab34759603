/*
 * Shows a guide screen that either opens or downloads a separate app, or skips to the home screen.
 * initView inflates the layout and routes both buttons to this activity's onClick, and initData
 * creates the download manager and writes a persisted power setting. Each resume and each tap on
 * the go button checks whether the package is installed, stores the result in mIsAppExist and
 * relabels the button. The click then launches that app's guide activity if it is installed, or
 * hands off to GuideHiLinkManager if it is not. Back must be pressed twice within two seconds to
 * finish.
 */
package com.huawei.gateway.home;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.device.DevicePersistence;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class GuideHilinkActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "GuideHilinkActivity";

    /**
     * Package that is checked for installation and, together with mHiLinkClassName, forms the
     * explicit component that is launched.
     */
    private final String mHiLinkPackageName = "com.huawei.mw";

    private final String mHiLinkClassName =
            "com.huawei.mw.plugin.guide.activity.GuideActivity";

    private Button mGoHiLink;

    private Button mSkip;

    /**
     * Result of the last installation check; it is only meaningful after updateUIStatus has run.
     */
    private boolean mIsAppExist = false;

    /**
     * Created in initData; checkDownHiLink does nothing while it is still null.
     */
    private GuideHiLinkManager mHiLinkMng = null;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; at 0 the first press
     * always shows the toast.
     */
    private long clickTime = 0;

    @Override
    public void onClick(View v)
    {
        LogUtil.v(TAG, "onClick() ");
        if (R.id.skip_hilink == v.getId())
        {
            LogUtil.v(TAG, "onClick()  skip_hilink");
            goToHomeActivity();
        }
        else if (R.id.go_hilink == v.getId())
        {
            // Checks again just before acting, because the app may have been installed or removed
            // since onResume.
            updateUIStatus();
            LogUtil.v(TAG, "onClick()  go_hilink  mIsAppExist=" + mIsAppExist);
            if (mIsAppExist)
            {
                startHiLink();
            }
            else
            {
                checkDownHiLink();
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        LogUtil.v(TAG, "onResume() ");
        super.onResume();
        // Refreshes on every return to this screen, for example after an install, so the button
        // text matches the current state.
        updateUIStatus();
    }

    /**
     * Queries the install status, stores it in mIsAppExist and sets the open or download label;
     * mGoHiLink must already be set by initView.
     */
    private void updateUIStatus()
    {
        mIsAppExist = CommonUtil.checkApp(GuideHilinkActivity.this, mHiLinkPackageName);
        if (mIsAppExist)
        {
            mGoHiLink.setText(R.string.open_hilink);
        }
        else
        {
            mGoHiLink.setText(R.string.download_hilink);
        }
    }

    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // A press more than 2000 ms after the recorded one shows a toast and restarts the
            // window; presses at 0 s and 1.5 s finish the activity, while presses at 0 s and 2.5 s
            // only toast twice.
            if (System.currentTimeMillis() - clickTime > 2000)
            {
                ToastUtil.showShortToast(getApplicationContext(), getString(R.string.back_to_exit));
                clickTime = System.currentTimeMillis();
            }
            else
            {
                finish();
            }
            // Consumes back in both branches, so the default handling never closes the screen on
            // the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void initData()
    {
        // Swipe-back is disabled, so leaving goes through the buttons or the back-key logic.
        setSwipeBackEnable(false);
        mHiLinkMng = new GuideHiLinkManager(this);
        DevicePersistence devicePersistence = new DevicePersistence(this);
        devicePersistence.writeToImprovePower();
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.guide_hilink_layout);
        mGoHiLink = (Button)findViewById(R.id.go_hilink);
        mSkip = (Button)findViewById(R.id.skip_hilink);
        mGoHiLink.setOnClickListener(this);
        mSkip.setOnClickListener(this);

    }

    @Override
    protected void initComplete()
    {

    }

    private void startHiLink()
    {
        try
        {
            Intent intent = new Intent();
            // Explicit component targets exactly that activity; if it cannot be resolved, the
            // ActivityNotFoundException below is caught.
            ComponentName comp = new ComponentName(mHiLinkPackageName,mHiLinkClassName);
            intent.setComponent(comp);
            // Tags the launch with the from-where extra; the log below reads it back as an int,
            // with a default of 0.
            intent.putExtra(DevicePersistence.KEY_FROM_WHERE, DevicePersistence.VALUE_FROM_WHERE);
            // NEW_TASK starts the other app's activity in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            LogUtil.v(TAG, "startHiLink() intent: from_where="
                    + intent.getIntExtra(DevicePersistence.KEY_FROM_WHERE, 0));
        }
        catch (ActivityNotFoundException e)
        {
            // A failed launch only shows a toast, and this screen stays open.
            ToastUtil.showLongToast(this, getResources().getText(
                    R.string.app_operate_error).toString());
            e.printStackTrace();
        }
    }

    private void checkDownHiLink()
    {
        if (null != mHiLinkMng)
        {
            mHiLinkMng.startCheckDownload();
        }
    }

}
