/*
 * Lets the user pick email or phone registration and accept the terms before continuing. The
 * static starter skips this screen: it sends the caller straight to the phone activity for China
 * users and to the email activity for others. When this activity is created, it offers a phone
 * option only if the network is up and the IP calling code appears in the SMS country list. The
 * policy checkbox turns the Next button on and off, and Next opens the chosen registration screen.
 * A new intent carrying emotionRegisterOk ends this screen with RESULT_OK.
 */
package com.huawei.hwid.ui.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.datatype.SMSCountryInfo;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.IpCountryUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.core.utils.log.OpLogUtil;
import com.huawei.hwid.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 注册类型界面
 * 
 */
public class RegisterTypeActivity extends LoginRegisterCommonActivity {

    private static final String TAG = "RegisterTypeActivity";

    private ListView mRegisterTypeListView;

    private Button mBtnNext;

    private TextView mCloudPolicy;

    /**
     * True only when the intent that started this screen asked for it; passed on to every screen
     * launched from here.
     */
    private boolean isEmotionIntroduce = false;

    public static void startRegistrActivity(Context context, int requstCode,
            BaseActivity.StartActivityWay startActivityWay, boolean isFromGuide,
            String reqeustTokenType, Bundle bundle) {
        Intent intent = new Intent();
        // The flag is set only when the start way is FromSetup.
        intent.putExtra("isEmotionIntroduce",
                BaseActivity.StartActivityWay.FromSetup == startActivityWay);
        intent.putExtra("isFromGuide", isFromGuide);
        intent.putExtra("requestTokenType", reqeustTokenType);
        intent.putExtra("startActivityWay", startActivityWay.ordinal());
        // These bundle extras are added last, so a key in the bundle replaces the value written
        // above.
        intent.putExtras(bundle);
        if (IpCountryUtil.isChinaUser(context)) {
            intent.setClass(context, RegisterViaPhoneNumberActivity.class);
        } else {
            intent.setClass(context, RegisterViaEmailActivity.class);
        }
        // An Activity caller gets a result back under requstCode and has its class name passed as
        // topActivity. Any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity) {
            intent.putExtra("topActivity", context.getClass().getName());
            ((Activity) context).startActivityForResult(intent, requstCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_register_now"),
                ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        // The layout must be set before initResourceRefs, because that method looks up views in
        // it.
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_register_type_activity"));

        isEmotionIntroduce = getIntent().getBooleanExtra("isEmotionIntroduce",
                false);

        initResourceRefs();
        recordLog();
    }

    private void recordLog() {
        OpLogItem opLog = new OpLogItem(this, "7");
        if (BaseActivity.StartActivityWay.FromSetup == getStartActivityWay()) {
            // Marks the log entry as OOBE when the screen was launched from setup.
            opLog.setOOBE(true);
        }
        opLog.setOpDetail("stdRigister");
        OpLogUtil.recordOpLog(opLog, this);
    }

    private void initResourceRefs() {
        mRegisterTypeListView = (ListView) this.findViewById(ResourceLoader.loadIdResourceId(this,
                "phone_email_list"));
        String[] registerType = null;
        String countryCode = IpCountryUtil.getIpCountryCallingCode(getApplicationContext());
        if (BaseUtil.networkIsAvaiable(getApplicationContext())
                && !TextUtils.isEmpty(countryCode)
                && hasIpCountryCallingCodeInCountryInfoList(getApplicationContext(), countryCode)) {
            // Email is always at position 0 and phone at position 1; goToRegister depends on this
            // order.
            registerType = new String[] {
                    getString(ResourceLoader.loadStringResourceId(this, "CS_input_email")),
                    getString(ResourceLoader.loadStringResourceId(this,
                            "CS_register_reset_phone_number")) };
        } else {
            registerType = new String[] { getString(ResourceLoader.loadStringResourceId(this,
                    "CS_input_email")) };
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, registerType);

        mRegisterTypeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mRegisterTypeListView.setAdapter(adapter);
        if (null != registerType) {
            // With both options shown, phone is checked by default; with only email shown, email
            // is checked.
            if (registerType.length == 2) {
                mRegisterTypeListView.setItemChecked(1, true);
            } else {
                mRegisterTypeListView.setItemChecked(0, true);
            }
        }
        mBtnNext = (Button) this.findViewById(ResourceLoader.loadIdResourceId(this, "btn_next"));
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Position 0, the email row, means email registration; any other position opens
                // phone registration.
                goToRegister(mRegisterTypeListView.getCheckedItemPosition() == 0 ? true : false);
            }
        });
        mCloudPolicy = (TextView) findViewById(ResourceLoader.loadIdResourceId(this, "intro_agent"));
        // The policy text has to be built before its links are made clickable by the span calls.
        setCloudPolicyText();
        mCloudPolicy.setClickable(false);
        CheckBox agreePolicyCheckBox = (CheckBox) findViewById(ResourceLoader.loadIdResourceId(
                this, "agree_policy"));
        // The Next button's enabled state follows the checkbox from here on.
        agreePolicyCheckBox.setOnCheckedChangeListener(mAgreePolicyListener);
        mCloudPolicy.setVisibility(View.VISIBLE);
        agreePolicyCheckBox.setVisibility(View.VISIBLE);
    }

    private void setCloudPolicyText() {
        // Fills the confirm template with the terms and policy titles, then turns each title into
        // a link. The terms link passes privacyType 0 and the policy link passes 2.
        mCloudPolicy.setText(getString(
                ResourceLoader.loadStringResourceId(this, "CS_hwid_policyConfirm"),
                new String[] {
                        getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_terms")),
                        getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_policy")) }));
        initClickPrivacyText(mCloudPolicy,
                getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_terms")),
                new ClickSpan(0));
        // Runs after the terms span has been applied, so it wraps text that already carries that
        // span and both links are kept.
        initClickPrivacyText(mCloudPolicy,
                getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_policy")),
                new ClickSpan(2));
    }

    /**
     * <判断获取到短信服务的IP对应的国家码，在当前配置的国家码中是否存在>
     * 
     * @param context
     *            上下文
     * @param ipCountryCallingCode
     *            IP对应的国家码
     * @return 是否存在
     */
    private boolean hasIpCountryCallingCodeInCountryInfoList(Context context,
            String ipCountryCallingCode) {
        LogX.i(TAG, "enter hasIpCountryCallingCodeInCountryInfoList , ipCountryCallingCode ="
                + ipCountryCallingCode);
        // A linear scan that stops at the first entry whose calling code equals the IP code
        // exactly as a string. An empty list gives false.
        ArrayList<SMSCountryInfo> countryInfoList = IpCountryUtil.getSMSAvailableCountryInfo(context);
        if (!countryInfoList.isEmpty()) {
            Iterator<SMSCountryInfo> iterator = countryInfoList.iterator();
            while (iterator.hasNext()) {
                SMSCountryInfo smsCountryInfo = iterator.next();
                if (smsCountryInfo.getCallingCode().equals(ipCountryCallingCode)) {
                    LogX.i(TAG, "hasIpCountryCallingCodeInCountryInfoList = true");
                    return true;
                }
            }
        }
        LogX.i(TAG, "hasIpCountryCallingCodeInCountryInfoList = false");
        return false;
    }

    /**
     * Always opens a new activity with startActivity and never asks for a result. That activity
     * learns it came from this screen through isOldIntroduce.
     */
    private void goToRegister(boolean isByEmail) {
        Intent intent = new Intent();
        intent.putExtra("isEmotionIntroduce", isEmotionIntroduce);
        intent.putExtra("isFromManager", getFromAccountMgr());
        intent.putExtra("isOldIntroduce", true);
        if (isByEmail) {
            intent.setClass(RegisterTypeActivity.this, RegisterViaEmailActivity.class);
        } else {
            intent.setClass(RegisterTypeActivity.this, RegisterViaPhoneNumberActivity.class);
        }
        startActivity(intent);
    }

    private void initClickPrivacyText(TextView textView, String text, ClickableSpan clickableSpan) {
        // Copies the view's current text with any spans it already has, so repeated calls add
        // links rather than replace them.
        SpannableString spanableInfo = new SpannableString(textView.getText());
        // Only the first occurrence of text gets the span. The text must appear in the view, or
        // start is -1 and setSpan fails.
        int start = textView.getText().toString().indexOf(text);
        int end = start + text.length();
        spanableInfo.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spanableInfo);
        // LinkMovementMethod is what passes taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class ClickSpan extends ClickableSpan {
        /**
         * The number handed to PrivacyPolicyActivity, as a string, to choose the document it
         * shows. For example, ClickSpan(2) sends "2".
         */
        private int privacyType = -1;

        public ClickSpan(int type) {
            this.privacyType = type;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(RegisterTypeActivity.this, PrivacyPolicyActivity.class);
            intent.putExtra("isEmotionIntroduce", isEmotionIntroduce);
            intent.putExtra("privacyType", String.valueOf(privacyType));
            RegisterTypeActivity.this.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Colours the link text CS_blue after the default link styling has been applied.
            ds.setColor(getResources().getColor(
                    ResourceLoader.loadColorResourceId(RegisterTypeActivity.this, "CS_blue")));
        }
    }

    private CompoundButton.OnCheckedChangeListener mAgreePolicyListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mBtnNext.setEnabled(isChecked);
        }

    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the policy text and both links on restore, but only once initResourceRefs has
        // found the view.
        if (null != mCloudPolicy) {
            setCloudPolicyText();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without the emotionRegisterOk flag, the new intent is only logged and the screen stays
        // open.
        if (!intent.getBooleanExtra("emotionRegisterOk", false)) {
            LogX.v(TAG, "normal");
        } else {
            // Reports success to the activity that started this one for a result, then closes this
            // screen.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
