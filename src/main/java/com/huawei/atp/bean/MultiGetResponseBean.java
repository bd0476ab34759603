package com.huawei.atp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The reply of /api/device/pipe: one {api, response} object per request.
 */
public class MultiGetResponseBean extends ErrorCodeBean
{
    private static final long serialVersionUID = 1L;

    /**
     * transient keeps the list out of Java serialization, and Gson skips such fields by default.
     */
    public transient List<JSONObject> dataList = new ArrayList<JSONObject>();
}
