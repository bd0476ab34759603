/*
 * Adds nothing to ApiBase; the package-private constructor lets only this package create one.
 */
package com.huawei.appsupport.openability;

import android.content.Context;

/**
 * The api object handed out by ApiAbilityFactory.createApiStartCheck: the common request
 * setup of ApiBase, for the host's start-up checks.
 */
public class ApiCommonCheck extends ApiBase {

    ApiCommonCheck(Context context) {
        super(context);
    }
}
