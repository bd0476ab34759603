// Stand-in for the account app's remote interface (com.huawei.hwid.api.aidl, an AIDL of the
// maker's account app, which is not on this phone). Only an in-process binder is understood.
package com.huawei.hwid.api.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHwID extends IInterface {
    void getToken(String packageName, String tokenType, String accountName, Bundle bundle) throws RemoteException;

    void registeCallBack(ITaskCallBack callback, Bundle bundle) throws RemoteException;

    void unregisterCallBack(ITaskCallBack callback, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IHwID {
        private static final String DESCRIPTOR = "com.huawei.hwid.api.aidl.IHwID";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwID asInterface(IBinder binder) {
            // A binder from another process gives null here, where AIDL-generated code wraps it in
            // a proxy.
            return binder == null ? null : (IHwID) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
