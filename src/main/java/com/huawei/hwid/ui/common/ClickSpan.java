/*
 * A clickable text span that opens PrivacyPolicyActivity with its type and isEmotionIntroduce flag
 * as extras. It draws in the CS_blue color resource on top of the default link style.
 */
package com.huawei.hwid.ui.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.ui.common.login.PrivacyPolicyActivity;

/**
 * Link to the terms (type 0) or the privacy policy (type 2), drawn in CS_blue; a tap opens
 * PrivacyPolicyActivity.
 */
public class ClickSpan extends ClickableSpan {
    private final Context mContext;

    private final int mPrivacyType;

    private final boolean mIsEmotionIntroduce;

    public ClickSpan(Context context, int privacyType, boolean isEmotionIntroduce) {
        mContext = context;
        mPrivacyType = privacyType;
        mIsEmotionIntroduce = isEmotionIntroduce;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(mContext, PrivacyPolicyActivity.class);
        // The type is sent as a string.
        intent.putExtra("privacyType", String.valueOf(mPrivacyType));
        intent.putExtra("isEmotionIntroduce", mIsEmotionIntroduce);
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the link color and underline. Only the color is replaced
        // afterwards, so the underline stays.
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(ResourceLoader.loadColorResourceId(mContext, "CS_blue")));
    }
}
