/*
 * Carries the device and package details for an update query and converts them to and from a flat
 * JSON object whose keys match the field names. getJsonObj builds the object and parseJsonString
 * reads the same shape back, so the two round-trip. UpdateRequestRules nests this object under a
 * "rules" key and delegates to both methods.
 */
package com.huawei.gateway.update;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest {

    /**
     * The first five start as empty strings and the package fields as null, but the only
     * constructor assigns all eight.
     */
    private String DeviceName = "";
    private String IMEI = "";
    private String FirmWare = "";
    private String Language = "";
    private String OS = "";
    private String PackageName;
    private String PackageVersionCode;
    private String PackageVersionName;

    public UpdateRequest(String deviceName, String iMEI, String firmWare,
            String language, String oS, String packageName,
            String packageVersionCode, String packageVersionName) {
        super();
        DeviceName = deviceName;
        IMEI = iMEI;
        FirmWare = firmWare;
        Language = language;
        OS = oS;
        PackageName = packageName;
        PackageVersionCode = packageVersionCode;
        PackageVersionName = packageVersionName;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getFirmWare() {
        return FirmWare;
    }

    public void setFirmWare(String firmWare) {
        FirmWare = firmWare;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String oS) {
        OS = oS;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getPackageVersionCode() {
        return PackageVersionCode;
    }

    public void setPackageVersionCode(String packageVersionCode) {
        PackageVersionCode = packageVersionCode;
    }

    public String getPackageVersionName() {
        return PackageVersionName;
    }

    public void setPackageVersionName(String packageVersionName) {
        PackageVersionName = packageVersionName;
    }

    public JSONObject getJsonObj() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null field is left out of the output
            // rather than written as null.
            object.put("DeviceName", DeviceName);
            object.put("IMEI", IMEI);
            object.put("FirmWare", FirmWare);
            object.put("Language", Language);
            object.put("OS", OS);
            object.put("PackageName", PackageName);
            object.put("PackageVersionCode", PackageVersionCode);
            object.put("PackageVersionName", PackageVersionName);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed build returns null rather than a partial object, so callers must check for
            // null.
            object = null;
        }
        return object;
    }

    public void parseJsonString(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Fields are assigned one by one, and getString throws on a missing or null key, so
            // parsing stops at the first such key. For example, if "OS" is absent, DeviceName
            // through Language take the new values while OS and the package fields keep their old
            // ones. Malformed text changes nothing.
            DeviceName = object.getString("DeviceName");
            IMEI = object.getString("IMEI");
            FirmWare = object.getString("FirmWare");
            Language = object.getString("Language");
            OS = object.getString("OS");
            PackageName = object.getString("PackageName");
            PackageVersionCode = object.getString("PackageVersionCode");
            PackageVersionName = object.getString("PackageVersionName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
