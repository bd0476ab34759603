/*
 * Shows details of the bound gateway: model, serial number, firmware version and uptime from
 * DeviceManager. It then asks WanStatusController for WAN status to fill in the external address
 * and DNS servers. When the WAN is connected, a TimeThread posts UP_TIME to mHandler every second,
 * and handlerMessage adds one to the device's UpTime and redraws the online time. UP_TIME only
 * starts after a connected WAN reply, so wanStatusController is already set when handlerMessage
 * reads it. onDestroy sets destroyed and stops the thread.
 */
package com.huawei.gateway.setting;

import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.huawei.atp.bean.WanStatusBean;
import com.huawei.atp.common.TimeUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WanStatusController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.AutoMoveTextView;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

/**
 * Magic Box 软件版本描述类
 * 
 */
public class AboutBoxActivity extends BaseActivity
{
    private static final String TAG = "AboutMagicBoxActivity";
    private TextView modelNumber;
    private AutoMoveTextView firmwareVersion;
    private AutoMoveTextView serialNumber;
    private TextView outAddress;
    private TextView dnsServer;
    private TextView onlineTime;
    /**
     * Created in initComplete. Its content is read on every UP_TIME tick.
     */
    WanStatusController wanStatusController;
    // 线路连接时间处理
    private static final int UP_TIME = 10001;
    /**
     * Started after a connected WAN reply and stopped in onDestroy.
     */
    private TimeThread timeThread;
    /**
     * Set in onDestroy so that a WAN reply arriving after the screen closed does not start a
     * ticking thread.
     */
    private boolean destroyed;
    CustomTitle title;

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.about_magic_box);

        modelNumber = (TextView) findViewById(R.id.model_number);
        firmwareVersion = (AutoMoveTextView) findViewById(R.id.firmware_version);
        serialNumber = (AutoMoveTextView) findViewById(R.id.serial_number);
        outAddress = (TextView) findViewById(R.id.out_address);
        dnsServer = (TextView) findViewById(R.id.dns_server);
        onlineTime = (TextView) findViewById(R.id.online_time);
        title = (CustomTitle) findViewById(R.id.custom_title);
        Device device = DeviceManager.getInstance().getBindDevice();
        // The title is formatted with the device's friendly name, or with "" when no device is
        // bound, so a title is always set.
        if(device != null){
        	title.setTitleLabel(String.format(getResources().getString(R.string.settings_about_magic), device.getFriendlyName()));
        }else{
        	title.setTitleLabel(String.format(getResources().getString(R.string.settings_about_magic), ""));
        }
        // Without a device or its info, the detail fields keep their layout contents, and only the
        // WAN request in initComplete can still fill the address and DNS.
        if (null == device|| null == device.info)
        {
            return;
        }
        modelNumber.setText(device.getDeviceName());
        serialNumber.setText(device.getSerialNumber());
        LogUtil.e(TAG, "onlineTime.setText 2" + " text = " + TimeUtil.getTimeDayHourMinute(DeviceManager.getInstance().getBindDevice().info.UpTime));
        // UpTime is the counter that handlerMessage later advances by one per tick.
        onlineTime.setText(TimeUtil.getTimeDayHourMinute(DeviceManager.getInstance().getBindDevice().info.UpTime));
        firmwareVersion.setText(device.info.SoftwareVersion);
        LogUtil.v(TAG, "SN=" + device.getSerialNumber() + " software version=" + device.info.SoftwareVersion);
    }

    @Override
    protected void handlerMessage(Message msg)
    {
        switch (msg.what)
        {
            case UP_TIME:
                WanStatusBean controllerData = (WanStatusBean) wanStatusController.content;
                if (null != controllerData)
                {
                    // The WAN bean's Uptime is kept ticking too; the label below shows (and
                    // advances) the device info's UpTime, as initView does.
                    controllerData.Uptime = controllerData.Uptime + 1;
                }
                
                // These checks are made again on every tick because the bound device or its info
                // can change while the thread runs.
                if(null!=onlineTime&&null!=DeviceManager.getInstance().getBindDevice()&&null!=DeviceManager.getInstance().getBindDevice().info)
                {
                    LogUtil.e(TAG, "onlineTime.setText 1" + " text = " + TimeUtil.getTimeDayHourMinute(DeviceManager.getInstance().getBindDevice().info.UpTime));
                    // The pre-increment raises UpTime before formatting, so the log line above
                    // shows the old value and the label the new one. For example, 59 is logged and
                    // 60 is shown.
                    onlineTime.setText(TimeUtil.getTimeDayHourMinute(++DeviceManager.getInstance().getBindDevice().info.UpTime));
                }
                

                break;
        }
    }

    @Override
    protected void initComplete()
    {
        wanStatusController = new WanStatusController();
        loadData();
    }

    public void loadData()
    {
        wanStatusController.getInfo(new IControllerCallback()
        {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                LogUtil.v(TAG, "walanstate    " + result);
                WanStatusBean controllerData = (WanStatusBean) result;
                // The address and DNS are shown only for a connected WAN. A disconnected reply
                // blanks both and starts no timer.
                if (controllerData.isWanConnected())
                {
                    outAddress.setText(controllerData.ExternalIPAddress);
                    // An empty DNS string leaves the DNS label as it was.
                    if (TextUtils.isEmpty(controllerData.DNSServers))
                    {
                    }
                    else if (controllerData.DNSServers.contains(","))
                    {
                        // Only the first two entries are shown, on two lines. For "a,b,c" the
                        // label shows "a" and "b".
                        String[] strs = controllerData.DNSServers.split(",");
                        String dns = strs[0] + "\n" + strs[1];
                        dnsServer.setText(dns);
                    }
                    else
                    {
                        dnsServer.setText(controllerData.DNSServers);
                    }

                    // This keeps a reply that arrives after onDestroy from starting a thread that
                    // nothing would stop.
                    if (!destroyed)
                    {
                        timeThread = new TimeThread();
                        timeThread.start();
                    }
                }
                else
                {
                    outAddress.setText("");
                    dnsServer.setText("");
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The flag is set before stopping the thread, so any later WAN reply also skips starting
        // one.
        destroyed = true;
        if (null != timeThread)
        {
            timeThread.stopTime();
        }
        super.onDestroy();
    }

    /**
     * 连接时间处理 多线程 定时更新UI
     * 
     */
    public class TimeThread extends Thread
    {
        /**
         * volatile makes the false written by stopTime on the UI thread visible to the loop.
         */
        private volatile boolean upTimeFlag = true;

        public void run()
        {
            // The flag is checked once per loop before the one-second sleep, so a stop takes
            // effect at the next check.
            while (upTimeFlag)
            {
                try
                {
                    sleep(1000);
                    Message msg = new Message();
                    msg.what = UP_TIME;
                    mHandler.sendMessage(msg);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        public void stopTime()
        {
            this.upTimeFlag = false;
        }

        /**
         * This only resets the flag. It does not revive a thread whose run has already returned.
         */
        public void startTime()
        {
            this.upTimeFlag = true;
        }

    }
}
