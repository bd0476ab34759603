/*
 * Background thread that polls AppManager.getAppInstallStatus for one application every 2 seconds,
 * passing itself as the callback along with the caller's handler. Polling stops once AppManager
 * calls onComplete.
 */
package com.huawei.gateway.app;

import android.os.Handler;

import com.huawei.gateway.app.bean.Application;

public class AppInstallingThread extends Thread  implements IAppUpdateCallback{
    
    private AppManager mAppManager;
    
    private Application application;

    private Handler handler;

	private boolean isOver = false;

    public AppInstallingThread(AppManager appManager,Application app,Handler handler)
    {
        this.mAppManager=appManager;
        this.application=app;
        this.handler = handler;
    }
    
    public void run()
    {
        // The loop is checked once per pass, so after onComplete the current pass finishes,
        // including its 2-second sleep, before the thread ends.
        while(!isOver)
        {
            try
            {
                mAppManager.getAppInstallStatus(application,this,handler);
                sleep(2000);  
            }
            catch (InterruptedException e)
            {
                // An interrupt only prints the trace, and polling continues on the next pass.
                e.printStackTrace();
            } 
            super.run();
        }   
    }
	@Override
	public void onComplete() {
		isOver = true;
		
	}
}
