package com.huawei;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: the platform refuses implicit service intents only to apps that target
 * Lollipop or later; this app targets 19, so BaseActivity's bindService by action is let through
 * (Robolectric refuses it for every app).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowServiceIntents extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
