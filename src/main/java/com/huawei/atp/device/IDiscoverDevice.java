/*
 * Starts device discovery that reports back through the given callback.
 */
package com.huawei.atp.device;

public interface IDiscoverDevice {

    public void discoverDevice(IDiscoverCallback discoverCallback);

}
