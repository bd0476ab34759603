/*
 * Starts a WPS session through WlanWpsManageController and plays a waiting animation until the
 * controller reports back through mObtainDeviceHandler. initView starts a continuous rotation and
 * a Timer-driven three-step pulse of two background views. initComplete then creates the
 * controller with the handler and calls startWPS. Any message stops the pulse, shows a toast
 * chosen by msg.what and closes the screen. finish aborts the controller and stops the timer, and
 * onDestroy stops the timer again.
 */
package com.huawei.gateway.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.WlanWpsManageController;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * WPS连接界面 
 */
public class WpsActivity extends BaseActivity 
{
    private static final String TAG = "WpsActivity";
    private WlanWpsManageController mWpsManageController;
    
    private ImageView rotateImage;          // WPS连接动画
    private Timer mTimer;
    private View viewIn;
    private View viewOut;
    private CustomTitle title;
    private FrameLayout wpsProcessFrame;     // WPS连接动画
    /**
     * msg.what selects the toast; for 2, the String in msg.obj is appended to the message.
     * Unlisted codes show no toast, but the screen still closes.
     */
    Handler mObtainDeviceHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            
            startAnimation(false);
            LogUtil.d(TAG, "handler get msg Msg :" + msg.what);
            switch (msg.what)
            {
                case 1:
                    ToastUtil.showShortToast(WpsActivity.this,
                            getResources().getString(R.string.wps_no_user_access));          
                    break;
                    
                case 2:
                    ToastUtil.showLongToast(WpsActivity.this,
                            getResources().getString(R.string.wps_user_access)
                                    + (String)msg.obj);
                    break;
                    
                case 3:
                    ToastUtil.showShortToast(WpsActivity.this,
                            getResources().getString(R.string.wps_start_fail));
                    break;
                case 5:
                    ToastUtil.showShortToast(WpsActivity.this,
                            getResources().getString(R.string.wps_not_enable));
                    break;
                default:
                    break;
            }
            
            scrollToFinishActivity(); 
      
        }
    };
    
    /**
     * Current pulse step; it cycles 3, 2, 1 and is reset to 3 when the pulse stops, so the next
     * start begins at the first step.
     */
    private int count = 3;
    
    @Override
    protected void initData()
    {
        
    }
    
    @Override
    protected void initView()
    {
        setContentView(R.layout.wpssettings);
        
        wpsProcessFrame = (FrameLayout)this.findViewById(R.id.wps_process_frame);
        
        //开始动画
        rotateImage = (ImageView) findViewById(R.id.wps_animation);
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.wps);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null)
        {
            rotateImage.startAnimation(operatingAnim);
        }
        // Starts the pulse timer; its first tick comes one second later.
        startAnimation(true);
        title = (CustomTitle) this.findViewById(R.id.custom_title);
        // This screen has no menu action.
        title.setMenuBtnVisible(false);
        viewIn = findViewById(R.id.wps_bg_in);
        viewOut = findViewById(R.id.wps_bg_out);
  
    }

    @Override
    protected void initComplete()
    {
        try
        {
            // The controller reports its result by sending messages to mObtainDeviceHandler.
            mWpsManageController = new WlanWpsManageController(mObtainDeviceHandler);   
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        wpsProcessFrame.setVisibility(View.VISIBLE);       
        mWpsManageController.startWPS();
    }
    
    @Override
    protected void onDestroy()
    {
        startAnimation(false);
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        // Aborts any running WPS session whenever the screen closes, whether after a result or
        // when the user leaves.
        if(mWpsManageController != null)
        {
            mWpsManageController.abort();
        }
        startAnimation(false);   
        super.finish();
    }
    
    
    /**
     * true starts a new Timer firing every 1000 ms after a 1000 ms delay; false cancels it, hides
     * both views and resets count.
     */
    private void startAnimation(boolean start)
    {
        if (start)
        {
            mTimer = new Timer();
            mTimer.schedule(new AnimationTask(), 1000, 1000);
        }
        else
        {
            if (mTimer != null)
            {
                // The timer is purged and cancelled, and the field is cleared so a later stop call
                // does nothing to the timer.
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
            viewIn.setVisibility(View.INVISIBLE);
            viewOut.setVisibility(View.INVISIBLE);
            count = 3;
        }
    }
    
    /**
     * Runs on the Timer thread, so all view changes are handed to the UI thread.
     */
    class AnimationTask extends TimerTask
    {
        
        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // From step 3 the inner view shows, then both views, then neither, so one full
                    // cycle takes three seconds.
                    if (count == 3)
                    {
                        viewIn.setVisibility(View.VISIBLE);
                        viewOut.setVisibility(View.INVISIBLE);
                        count = 2;
                    }
                    else if (count == 2)
                    {
                        viewIn.setVisibility(View.VISIBLE);
                        viewOut.setVisibility(View.VISIBLE);
                        count = 1;
                    }
                    else if (count == 1)
                    {
                        viewIn.setVisibility(View.INVISIBLE);
                        viewOut.setVisibility(View.INVISIBLE);
                        count = 3;
                    }
                }
            });
        }
    }
    
}
