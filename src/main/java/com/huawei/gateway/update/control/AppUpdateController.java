/*
 * The app-update variant of the base update controller, which the base factory creates for
 * APP_TAG. It supplies "app_update" as the preference table where the base class keeps its
 * last-check time.
 */
package com.huawei.gateway.update.control;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public class AppUpdateController extends BaseUpdateController
{
    private static final String TAG = "AppUpdateController";
    
    private static final String UPDATE_APP_TABLE = "app_update";
    
    /**
     * 构造方法
     *
     * @param context Context
     * @param handler Handler
     */
    protected AppUpdateController(Context context, Handler handler)
    {
        // The base constructor calls getTableName() before this object's own initialisation runs.
        // It still works here because the table name is a static constant.
        super(context, handler);
    }
    
    /**
     * （非 Javadoc）
     * @see com.huawei.gateway.update.control.BaseUpdateController#getTableName()
     */
    @Override
    protected String getTableName()
    {
        return UPDATE_APP_TABLE;
    }
    
    /**
     * （非 Javadoc）
     * @see com.huawei.gateway.update.control.BaseUpdateController#updateNewVersion()
     */
    @Override
    public void updateNewVersion()
    {
        
    }
    
    /**
     * （非 Javadoc）
     * @see com.huawei.gateway.update.control.BaseUpdateController#checkNewVersion(boolean, HashMap)
     */
    @Override
    public void checkNewVersion(boolean isForce, HashMap<String, String> param)
    {
        
    }
    
    /**
     * 停止
     */
    @Override
    public void abort()
    {
        
    }
}
