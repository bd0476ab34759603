/*
 * Background thread that polls AppManager.getUninstallResult for one App once per second, passing
 * itself as the callback, until onComplete ends the loop. An exception from a poll or from the
 * sleep is printed, and polling continues.
 */
package com.huawei.gateway.app;

import com.huawei.gateway.app.bean.App;

public class UninstallAppThread extends Thread implements IAppUpdateCallback {

    private AppManager mAppManager;

    private App app;

    private boolean isOver = false;
    public UninstallAppThread(AppManager appManager, App app) {

        this.mAppManager = appManager;
        this.app = app;
    }

    @Override
    public void onComplete() {
        isOver = true;

    }

    public void run() {
        while (!isOver) {
            try {
                mAppManager.getUninstallResult(app, this);
                sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.run();
    }

}
