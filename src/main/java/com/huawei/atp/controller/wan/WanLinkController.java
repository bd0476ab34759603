/*
 * Binds the generic multi-object controller to LinkData items at /api/ntwk/link.
 */
package com.huawei.atp.controller.wan;

import com.huawei.atp.bean.LinkData;
import com.huawei.atp.controller.MultiObjController;

public class WanLinkController extends MultiObjController<LinkData> {

    public WanLinkController() {
    	super(LinkData.class, "/api/ntwk/link");
    }
    
}
