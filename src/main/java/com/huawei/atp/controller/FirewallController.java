/*
 * Turns firewall attack protection on or off by posting a JSON body with an empty action.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.FirewallBean;

import org.json.JSONException;
import org.json.JSONObject;

public class FirewallController extends SingleObjController {
    
    public FirewallController() {
        super(FirewallBean.class,"/api/ntwk/firewall");
    }

    public void setFirewallEnable(boolean enable,IControllerCallback callback){

        JSONObject data = new JSONObject();

        try {
            // 是否打开攻击防护
            data.put("SynFlooding",enable);
            data.put("IcmpFlooding",enable);
            data.put("ArpAttack",enable);
            data.put("SetLevel", "Low");
            // SetLevel stays "Low" either way; only CurrentLevel shows the switch, "Low" when
            // enabled and "Disable" otherwise.
            data.put("CurrentLevel", (enable)?"Low":"Disable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("",data.toString(),callback);
    }
}
