/*
 * Pairs a controller with the callback to notify, as one entry of a combined request. getAPI
 * exposes the controller's API string.
 */
package com.huawei.atp.bean;

import com.huawei.atp.controller.BaseController;
import com.huawei.atp.controller.IControllerCallback;

public class MultiGetBean extends Bean
{

    @SuppressWarnings("unused")
    private static final String TAG = "MultiGetBean";
    
    public BaseController controller;
    
    public IControllerCallback callback;

    public MultiGetBean(BaseController controller, IControllerCallback callback)
    {
        this.controller = controller;
        this.callback = callback;
    }
	
	/**
	 * Returns an empty string instead of null when no controller is set. Otherwise it returns
	 * whatever the controller's getApi returns.
	 */
	public String getAPI()
    {
	    return null == controller ? "" : controller.getApi();
    }
}
