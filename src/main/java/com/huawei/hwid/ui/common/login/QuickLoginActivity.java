/*
 * Shows a screen telling the user they can log in with an account from another app, whose name
 * arrives in the "registerAppName" intent extra. Confirming, pressing back and destruction all set
 * result code 19, so the caller gets the same code however the screen closes.
 */
package com.huawei.hwid.ui.common.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hwid.core.utils.ResourceLoader;

public class QuickLoginActivity extends Activity {
    private final String PARA_REGISTERAPPNAME = "registerAppName";

    private final int QUICKREGISTER_RESULTCODE = 19;

    private TextView introduce_tv;

    private Button quickLogin_btn;

    private String lastUsingAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime, so these strings must match the
        // resource names.
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_quick_login"));
        initResources();
    }

    private void initResources() {
        quickLogin_btn = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "ok_btn"));

        introduce_tv = (TextView) findViewById(ResourceLoader.loadIdResourceId(this, "introduce_tv"));

        // A missing extra leaves this null, and the formatted intro then shows the text "null".
        lastUsingAppName = getIntent().getStringExtra(PARA_REGISTERAPPNAME);

        introduce_tv.setText(getString(
                ResourceLoader.loadStringResourceId(this, "CS_quickregister_login_intro"), lastUsingAppName));

        quickLogin_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before finish() so the caller receives 19.
                setResult(QUICKREGISTER_RESULTCODE);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() finishes the activity; otherwise back would report the
        // default cancelled result.
        setResult(QUICKREGISTER_RESULTCODE);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(QUICKREGISTER_RESULTCODE);
    }
}
