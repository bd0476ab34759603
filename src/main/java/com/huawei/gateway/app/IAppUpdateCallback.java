/*
 * Single-method callback that the polling threads implement; onComplete ends their loops.
 */
package com.huawei.gateway.app;

public interface IAppUpdateCallback {
	void onComplete();
}
