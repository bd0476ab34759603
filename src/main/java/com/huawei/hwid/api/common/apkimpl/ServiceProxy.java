/*
 * A ServiceConnection base class that binds one service Intent and runs a stored ProxyTask when
 * the connection arrives. Subclasses implement onConnected to turn the IBinder into their
 * interface, then call setTask to bind and endTask to unbind. The three fields mTask, mTaskName
 * and mBound hold the state shared between the caller's calls and the system's connection
 * callbacks.
 */
package com.huawei.hwid.api.common.apkimpl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hwid.core.utils.log.LogX;

/**
 * Binds the account app's service for one task: setTask binds, the subclass takes the binder in
 * onConnected, then the task runs; endTask unbinds.
 */
public abstract class ServiceProxy implements ServiceConnection
{
    private static final String TAG = "ServiceProxy";

    protected final Context mContext;

    private final Intent mIntent;

    private ProxyTask mTask;

    private String mTaskName;

    private boolean mBound;

    public ServiceProxy(Context context, Intent intent)
    {
        mContext = context;
        mIntent = intent;
    }

    public abstract void onConnected(IBinder service);

    /** Binds the service; SecurityException when this app may not bind it. */
    protected void setTask(ProxyTask task, String name)
    {
        // The task is stored before binding, since onServiceConnected runs it and may be called as
        // soon as the bind succeeds.
        mTask = task;
        mTaskName = name;
        // On failure nothing more happens here: the task stays stored but no connection callback
        // will run it.
        mBound = mContext.bindService(mIntent, this, Context.BIND_AUTO_CREATE);
        if (!mBound)
        {
            LogX.e(TAG, "cannot bind service for " + name);
        }
    }

    protected void endTask()
    {
        // unbindService is called only after a successful bind. Clearing the task means a later
        // reconnect does not run it again.
        if (mBound)
        {
            mBound = false;
            mContext.unbindService(this);
        }
        mTask = null;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The subclass gets the binder first, so the task can use the interface it builds there.
        onConnected(service);
        if (mTask != null)
        {
            try
            {
                mTask.run();
            }
            catch (RemoteException e)
            {
                LogX.e(TAG, mTaskName + " failed", e);
                // A failed remote call ends the task at once and releases the binding.
                endTask();
            }
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        LogX.i(TAG, "service disconnected during " + mTaskName);
        mBound = false;
    }
}
