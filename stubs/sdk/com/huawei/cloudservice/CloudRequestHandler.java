// Stand-in for the account SDK's request callback (com.huawei.cloudservice).
package com.huawei.cloudservice;

import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface CloudRequestHandler {
    void onFinish(Bundle result);

    void onError(ErrorStatus errorStatus);
}
