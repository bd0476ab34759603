// Stand-in for the account SDK's open-API resource callback (com.huawei.cloudservice.opensdk).
package com.huawei.cloudservice.opensdk;

import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public interface ResReqHandler {
    void onComplete(Bundle result);

    void onError(ErrorStatus errorStatus);
}
