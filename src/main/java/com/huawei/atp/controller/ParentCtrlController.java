/*
 * Manages parental-control time models at /api/ntwk/macfilter through the inherited list and CRUD
 * calls, with ErrorCodeBean for write errors. addParentCtrlDevice instead posts an "update" on
 * /api/ntwk/parentControl that sets one device's control flag.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.TimeModelBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentCtrlController extends MultiObjController<TimeModelBean> {
    private static final String PARARM_PARENT_ENABLE_V1 = "ParentControlEnable";
    private static final String PARARM_PARENT_ENABLE_V2 = "ParentControl";

    public ParentCtrlController() {
        super(TimeModelBean.class, ErrorCodeBean.class, "/api/ntwk/macfilter");
    }

    public void getTimeModels(IControllerCallback callback) {
        super.getInfos(callback);
    }

    public void updateTimeModel(TimeModelBean model, IControllerCallback callback) {
        super.update(model, callback);
    }

    public void deleteTimeModel(String ID, IControllerCallback callback) {
        super.delete(ID, callback);

    }

    public void createTimeModel(TimeModelBean model, IControllerCallback callback) {
        super.create(model, callback);

    }

    /**
     * Posts an already-serialized model string unchanged as the create body.
     */
    public void createTimeModel(String modelString, IControllerCallback callback) {

        post("create", modelString, callback);

    }

    public void addParentCtrlDevice(String id, boolean ctrlEnable,
                                    IControllerCallback callback, boolean isV2) {
        JSONObject object;
        try {
            object = new JSONObject();
            // The flag key depends on the firmware variant: "ParentControl" when isV2 is true and
            // "ParentControlEnable" otherwise. ID is added in both cases.
            if (isV2) {
                object.put(PARARM_PARENT_ENABLE_V2, ctrlEnable);
            } else {
                object.put(PARARM_PARENT_ENABLE_V1, ctrlEnable);
            }
            object.put("ID", id);
            // This four-argument post is given the parentControl path ahead of the action, rather
            // than relying on the macfilter api from the constructor.
            post("/api/ntwk/parentControl", "update", object.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
