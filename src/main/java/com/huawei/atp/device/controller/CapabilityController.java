/*
 * Fetches the device capability object from "/api/system/devcapacity" and builds a
 * DeviceCapability from the reply. Gson fills the plain fields, and the bean's own parsers then
 * read the nested software and hardware sections. The result is stored in the inherited content
 * field and returned.
 */
package com.huawei.atp.device.controller;

import com.google.gson.Gson;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.atp.device.bean.DeviceCapability;

import org.json.JSONException;
import org.json.JSONObject;

public class CapabilityController extends SingleObjController {

    public CapabilityController() {
        super(DeviceCapability.class , "/api/system/devcapacity");
    }


    @Override
    protected Object parseGetResponse(String response) {
        content = new Gson().fromJson(response , classOfBean);

        try {
            DeviceCapability cap = (DeviceCapability) content;
            JSONObject json = new JSONObject(response);
            // Both nested sections are parsed only when "SoftwareCapability" is present. On a JSON
            // error the stack trace is printed and the Gson-filled bean is still returned.
            if (json.has("SoftwareCapability")) {
                cap.parseSoftwareCapability((JSONObject)json.get("SoftwareCapability"));
                cap.parseHardwareCapability((JSONObject)json.get("HardwareCapability"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

}
