package com.huawei.appsupport.utils;

/**
 * Same API as com.huawei.atp.common.AESUtil (AESBaseEncrypt/AESBaseDecrypt, getSkey,
 * getServerkey), so the two are one class: this name only re-exports it.
 */
public class AESUtil extends com.huawei.atp.common.AESUtil {
}
