/*
 * Its BaseActivity hooks and its checked-change listener all have empty bodies, so the screen sets
 * no layout and reacts to no input.
 */
package com.huawei.gateway.setting;

import android.widget.CompoundButton;

import com.huawei.gateway.ui.BaseActivity;

public class ChangePasswordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {


    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
