/*
 * Binds the generic multi-object controller to WanBean items at /api/ntwk/wan.
 */
package com.huawei.atp.controller.wan;

import com.huawei.atp.bean.WanBean;
import com.huawei.atp.controller.MultiObjController;

public class WanTypeController extends MultiObjController<WanBean> {

    public WanTypeController() {
    	super(WanBean.class, "/api/ntwk/wan");
    }
    
}
