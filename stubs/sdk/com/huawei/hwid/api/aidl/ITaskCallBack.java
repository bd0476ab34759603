// Stand-in for the account app's result callback (com.huawei.hwid.api.aidl, an AIDL of the
// maker's account app). Only in-process calls are made.
package com.huawei.hwid.api.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskCallBack extends IInterface {
    void actionPerformed(String id, Bundle result) throws RemoteException;

    /**
     * Unlike generated AIDL stubs, no descriptor is attached and no incoming calls are
     * unmarshalled.
     */
    abstract class Stub extends Binder implements ITaskCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
