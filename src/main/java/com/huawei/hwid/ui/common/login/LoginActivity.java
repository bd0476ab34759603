package com.huawei.hwid.ui.common.login;

/**
 * The name the register screens send their result to ("completed", "hwaccount", or
 * "loginWithUserName" with "loginWithUserType" and "authAccount"). LoginDialog is the sign-in
 * screen that handles those extras, so the manifest declares this name as an activity-alias of
 * LoginDialog: the intent (FLAG_ACTIVITY_CLEAR_TOP) reaches the running LoginDialog through
 * onNewIntent, or starts one.
 */
public class LoginActivity extends LoginDialog {
}
