/*
 * Receives a raw byte response: success gets the status and bytes, failure only the status.
 */
package com.huawei.atp.service;

public interface IByteArrayResponseCallback {
    public void onSuccess(int statusCode, byte[] response);

    public void onFailure(int statusCode);
}
