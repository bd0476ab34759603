/*
 * Holds the description of one file entry as plain strings: its source path, an operation, package
 * name and version, destination path, MD5 and SHA-256 digests, and size. An instance starts with
 * only the source path set, and every other field stays null until its setter is called. The
 * public constants give the attribute names for these fields. The class is Serializable, so an
 * entry can be passed or stored as a whole.
 */
package com.huawei.gateway.update;

import java.io.Serializable;

public class ElementFile implements Serializable{
    /**
     * Fixed at 1 so that serialized entries still load after changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String spath;
    private String operation;
    private String packageName;
    private String versionName;
    private String versionCode;
    private String dpath;
    private String md5;
    private String sha256;
    /**
     * Kept as text; nothing here parses or checks it, so callers must convert it to a number
     * themselves.
     */
    private String size;

    public static final String SPATH = "spath";
    public static final String OPERATION = "operation";
    public static final String PACKAGE_NAME = "packageName";
    public static final String VERSION_NAME = "versionName";
    public static final String VERSION_CODE = "versionCode";
    public static final String DPATH = "dpath";
    public static final String MD5 = "md5";
    public static final String SHA256 = "SHA-256";
    public static final String SIZE = "size";

    public ElementFile(String spath) {
        super();
        this.spath = spath;
    }

    public String getSpath() {
        return spath;
    }

    public void setSpath(String spath) {
        this.spath = spath;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getDpath() {
        return dpath;
    }

    public void setDpath(String dpath) {
        this.dpath = dpath;
    }

    public String getMD5() {
        return md5;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public String getSHA256() {
        return sha256;
    }

    public void setSHA256(String sha256) {
        this.sha256 = sha256;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
