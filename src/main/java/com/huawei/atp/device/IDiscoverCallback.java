/*
 * Receives the outcome of a discovery: a result code, with one success constant and negative
 * failure constants, plus the devices found.
 */
package com.huawei.atp.device;

import java.util.List;

public interface IDiscoverCallback {

    public static final int GET_DISCOVER_SUCESS = 100;

    public static final int GET_INFO_FAIL = -1;

    public static final int GET_CAPABILITY_FAIL = -2;

    public static final int GET_USERACCOUNT_FAIL = -3;

    public void onComplete(int result , List<Device> devices);
}
