/*
 * Binds GuideEntity to the setup guide resource at "/api/system/guide". Finishing the guide goes
 * through a nested controller bound to "/api/system/wanguiderules" instead. setGuideFinish builds
 * a GuideEntity that carries only the password and sends it as an update through a new
 * GuideRuleController, so the reply goes to the given callback rather than through this
 * controller.
 */
package com.huawei.atp.device.controller;

import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.atp.device.bean.GuideEntity;

public class GuideController extends SingleObjController{

    public GuideController( ) {
        super( GuideEntity.class, "/api/system/guide");
    }

    /**
     * Set the information which need to guide.
     * @param upassword  password to guide.
     * @param callback   callback for guiding.
     */
    public void setGuideFinish(String upassword , IControllerCallback callback){
        GuideEntity guideEntity = new GuideEntity();
        GuideRuleController guideRuleController = new GuideRuleController();
        guideEntity.upassword = upassword;
        guideRuleController.update(guideEntity , callback);
    }


    /********************************
     *
     * Guide rules Controller
     *
     ********************************/
    protected class GuideRuleController extends SingleObjController {

        public GuideRuleController(){
            super(GuideEntity.class , "/api/system/wanguiderules" );
        }

    }


}
