/*
 * Defines the common shape of an update controller, plus a factory that builds the firmware or app
 * variant from a type tag. Each instance opens a PreUtil store named by the subclass's
 * getTableName() and loads the time of the last check from it. record() writes the current time
 * into that store, and enableCheckVersion() reads it back to allow at most one check in any
 * seven-day window. Subclasses supply check, update and abort, and report results through the
 * Handler given at construction.
 */
package com.huawei.gateway.update.control;

import android.content.Context;
import android.os.Handler;

import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;

import java.util.HashMap;

/**
 * 升级基类
 *
 */
public abstract class BaseUpdateController
{
    /**
     * 固件升级
     */
    public static final int FIRMWARE_TAG = 1;
    
    /**
     * App
     */
    public static final int APP_TAG = 2;
    
    /**
     * TAG log
     */
    private static final String TAG = "UpdateController";
    
    /**
     * updateHandler
     */
    protected Handler mUpdateHandler;
    
    /**
     * 上下文
     */
    protected Context mContext;
    
    /**
     * 保存最后一次时间
     */
    private static final String UPDATE_LAST_TIME = "last_time";
    
    /**
     * 最后一次更新时间
     */
    private long mLastTime = -1;
    
    /**
     * 数据存储对象
     */
    private PreUtil mUtil = null;
    
    /**
     * 构造函数
     */
    protected BaseUpdateController()
    {
        
    }
    
    /**
     * 构造函数
     *
     * @param context Context
     * @param handler Handler
     */
    protected BaseUpdateController(Context context, Handler handler)
    {
        // getTableName() is overridable and is called here, before any subclass field initialisers
        // have run. An override must therefore return a constant rather than read instance state.
        this.mContext = context;
        this.mUpdateHandler = handler;
        this.mUtil = new PreUtil(this.mContext, getTableName());
        
        // A missing key leaves the time at -1, meaning no check was ever recorded.
        // enableCheckVersion treats -1 as "check allowed".
        if (mUtil.containsKey(UPDATE_LAST_TIME))
        {
            mLastTime = mUtil.getLong(UPDATE_LAST_TIME);
        }
        else
        {
            mLastTime = -1;
        }
    }
    
    /**
     * 获取 UpdateController 对象
     *
     * @param context Context
     * @param type tag类型
     * @param handler Handler
     * @return BaseUpdateController 控制
     */
    public static BaseUpdateController getUpdateController(Context context, int type, Handler handler)
    {
        BaseUpdateController controller = null;
        
        // An unknown type tag falls through to default, so callers get null and must check for it.
        switch (type)
        {
        // 固件更新
            case FIRMWARE_TAG:
                controller = new FirmwareUpdateController(context, handler);
                break;
            
            // App更新
            case APP_TAG:
                controller = new AppUpdateController(context, handler);
                break;
            
            default:
                break;
        }
        
        return controller;
    }
    
    /**
     * 停止
     */
    public abstract void abort();
    
    /**
     * 获取表名
     *
     * @return String 返回表名
     */
    protected abstract String getTableName();
    
    /**
     * 更新版本
     */
    public abstract void updateNewVersion();
    
    /**
     * 检测版本
     *
     * @param isForce 是否需要强制
     * @param param HashMap<String,String>
     */
    public abstract void checkNewVersion(boolean isForce, HashMap<String, String> param);
    
    /**
     * 更新时间
     */
    public void record()
    {
        if (mUtil != null)
        {
            LogUtil.d(TAG, "<<===record===>> lasttime = " + mLastTime + " <begin>");
            // Overwrites both the in-memory time and the stored value, so the next controller
            // built for the same table starts from this time.
            mLastTime = System.currentTimeMillis();
            mUtil.saveLong(UPDATE_LAST_TIME, mLastTime);
            LogUtil.d(TAG, "<<===record===>> lasttime = " + mLastTime + " <end>");
        }
    }
    
    /**
     * 时间判断
     *
     * @return boolean 是否允许检测版本
     */
    public boolean enableCheckVersion()
    {
        boolean enable = true;
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int before widening to
        // long. Example: a check recorded three days ago gives a difference of about 259,200,000,
        // which is within the window, so the method returns false; with mLastTime at -1 the first
        // condition fails and it returns true.
        long timeCount = 7 * 24 * 60 * 60 * 1000;
        
        // 最后一次版本升级在一个星期内
        if ((mLastTime > 0) && (System.currentTimeMillis() - mLastTime <= timeCount))
        {
            enable = false;
        }
        
        // 否则需要更新;
        return enable;
    }
}
