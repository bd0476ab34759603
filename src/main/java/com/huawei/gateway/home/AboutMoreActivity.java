/*
 * Runs the secondary About screen, where each of five rows opens a web address from string
 * resources through jumpHtml, and the two service-number ids dial through callNumber. All setup
 * happens in initView; the switch and dialog callbacks required by the interfaces do nothing here.
 */
package com.huawei.gateway.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.rumate.R;

public class AboutMoreActivity extends BaseActivity implements View.OnClickListener,
        SwitchButton.OnChangedListener, DialogCreater.GateWayDialog.IDialogCallback {



    /**
     * Rows of the about_more layout; each one registers this activity as its click listener.
     */
    private RelativeLayout formue, primacy, developer, maitenaceLocation, vmall;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.about_more);

        primacy = (RelativeLayout) findViewById(R.id.about_privacy);
        primacy.setOnClickListener(this);

        formue = (RelativeLayout) findViewById(R.id.about_formue);
        formue.setOnClickListener(this);

        vmall = (RelativeLayout) findViewById(R.id.about_vmall);
        vmall.setOnClickListener(this);

        maitenaceLocation = (RelativeLayout) findViewById(R.id.about_mend);
        maitenaceLocation.setOnClickListener(this);

        developer = (RelativeLayout) findViewById(R.id.about_developer);
        developer.setOnClickListener(this);

    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; an id with no case is ignored.
        switch (v.getId()) {
            case R.id.about_privacy:
                jumpHtml(getResources().getString(R.string.html_consumer));
                break;
            case R.id.about_formue:
                jumpHtml(getResources().getString(R.string.html_formue));
                break;
            case R.id.about_vmall:
                jumpHtml(getResources().getString(R.string.html_vmall));
                break;
            case R.id.about_mend:
                jumpHtml(getResources().getString(R.string.html_service));
                break;
            case R.id.about_developer:
                jumpHtml(getResources().getString(R.string.html_developer));
                break;
            // Each number id dials its own resource string; number_two dials the value of
            // R.string.numeber_two.
            case R.id.number_two:
                callNumber(getResources().getString(R.string.numeber_two));
                break;
            case R.id.number_three:
                callNumber(getResources().getString(R.string.numeber_three));
                break;
        }

    }

    /**
     * Prefixes the number with "tel:" and starts ACTION_CALL, which dials without a confirmation
     * screen and needs the CALL_PHONE permission.
     */
    public void callNumber(String s) {
        Intent phoneIntent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + s));
        startActivity(phoneIntent);
    }

    @Override
    protected void initComplete() {

    }

    /**
     * Same as AboutActivity.jumpHtml: the address goes to whatever app handles VIEW for it.
     */
    public void jumpHtml(String s) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(s));
        startActivity(intent);
    }

    /**
     * Empty; this screen creates no dialog or switch of its own.
     */
    @Override
    public void processDialog(int dialogId, View dialogView, int which) {
    }

    @Override
    public void onDismiss(int dialogId) {
    }

    @Override
    public void OnChanged(boolean CheckState) {
    }

}
