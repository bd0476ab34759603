/*
 * Picks the text from the privacyType extra: only "2" gives the policy title and content, and any
 * other value or none gives the terms. The same title string is used for the action bar and for
 * the heading text view, except in the setup introduction, which removes the window title instead.
 */
package com.huawei.hwid.ui.common.login;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.ui.common.BaseActivity;

/**
 * Shows the terms ("privacyType" "0") or the privacy policy ("2"). Opened from the setup
 * introduction ("isEmotionIntroduce") it has no title bar, as the setup screens.
 */
public class PrivacyPolicyActivity extends BaseActivity {
    private static final String TYPE_POLICY = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isPolicy = TYPE_POLICY.equals(getIntent().getStringExtra("privacyType"));
        int titleId = ResourceLoader.loadStringResourceId(this, isPolicy ? "CS_hwid_policy" : "CS_hwid_terms");
        if (getIntent().getBooleanExtra("isEmotionIntroduce", false)) {
            // Must come before setContentView below, because a window feature can only be
            // requested before content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(titleId, ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        }
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_privacy_policy"));
        ((TextView) findViewById(ResourceLoader.loadIdResourceId(this, "privacy_policy_textview_1"))).setText(titleId);
        ((TextView) findViewById(ResourceLoader.loadIdResourceId(this, "privacy_policy_textview_2"))).setText(
                ResourceLoader.loadStringResourceId(this, isPolicy ? "CS_policy_content" : "CS_terms_content"));
    }
}
