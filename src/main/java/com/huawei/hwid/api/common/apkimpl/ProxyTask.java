/*
 * A single remote call, run by ServiceProxy after the account app's service binds; it may throw
 * RemoteException.
 */
package com.huawei.hwid.api.common.apkimpl;

import android.os.RemoteException;

/**
 * A call to the account app's service, run by ServiceProxy once the service is bound.
 */
public interface ProxyTask
{
    void run() throws RemoteException;
}
