/*
 * Drives the account screens end to end under Robolectric. Each test builds an activity from an
 * intent tagged with the requesting package, fills fields through the view tree and clicks, then
 * pumps the main looper with waitFor until the background request to the shared AccountServerStub
 * has come back. Results are read from the stub's recorded accounts, SMS, e-mails and requests,
 * from the broadcasts the shadow application captured, and from the intents and result codes the
 * shadowed activities recorded. Robolectric only records started activities, so chained screens
 * are built by hand from the intent the previous screen recorded. setUp resets the shared stub and
 * the static SMS inbox before every test.
 */
package com.huawei.hwid.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.LoginRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.BroadcastUtil;
import com.huawei.hwid.core.utils.IpCountryUtil;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.ui.common.login.CheckLoginedPassword;
import com.huawei.hwid.ui.common.login.LoginDialog;
import com.huawei.hwid.ui.common.login.QuickRegisterActivity;
import com.huawei.hwid.ui.common.login.QuickRegisterConfirmActivity;
import com.huawei.hwid.ui.common.login.RegisterPhoneNumActivity;
import com.huawei.hwid.ui.common.login.RegisterViaEmailActivity;
import com.huawei.hwid.ui.common.login.RegisterViaPhoneNumberActivity;
import com.huawei.hwid.ui.common.password.FindpwdByHwIdActivity;
import com.huawei.hwid.ui.common.password.FindpwdbyEmailActivity;
import com.huawei.hwid.ui.common.password.ResetPwdByPhoneNumberActivity;
import com.huawei.hwid.ui.common.password.ResetPwdByPhoneNumberVerificationActivity;
import com.huawei.hwid.ui.common.setting.ModifyPasswordActivity;
import com.huawei.hwid.ui.common.setting.PIMSettings;
import com.huawei.hwid.ui.common.setting.RequestUserInfoActivity;
import com.huawei.rumate.R;
import com.huawei.stubs.AccountServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

/** The account SDK's screens, each started by its intent, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Package passed as requestTokenType on every intent from intent(); the sign-in,
     * sign-in-failure and cancel tests expect the resulting broadcasts to be addressed to this
     * package.
     */
    static final String APP = "com.huawei.rumate";
    /**
     * Shared singleton. Accounts, SMS and e-mails from one test would leak into the next without
     * the reset in setUp.
     */
    AccountServerStub server;
    Application app;

    /** The phone's SMS inbox the screens' SMS observers read (newest first). */
    public static class SmsStore extends ContentProvider {
        /**
         * Static so setUp can clear it without reaching the provider instance Robolectric creates.
         * Messages are appended in arrival order, and query reverses that order.
         */
        static final List<String> inbox = new ArrayList<String>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort, and always returns one "body" column
         * holding every message. Example: inbox [a, b] yields rows b then a, so a reader that
         * takes the first row gets the latest SMS.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
            for (int i = inbox.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[] { inbox.get(i) });
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Appends the body, then notifies observers of the uri. The notification is what wakes a
         * screen's SMS observer; without it the verification code field would never fill. It
         * returns the given uri rather than a row uri.
         */
        public Uri insert(Uri uri, ContentValues values) {
            inbox.add(values.getAsString("body"));
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        /**
         * Deletes and updates are not supported; both report zero rows changed.
         */
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AccountServerStub.shared();
        // Clears the shared stub's state left over from earlier tests.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network so the screens' connectivity checks let requests
        // through; noNetworkIsTold replaces it with null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Cleared before the provider is registered, so the inbox starts empty.
        SmsStore.inbox.clear();
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    /**
     * Polls for up to 30 seconds. Each pass idles the main looper so callbacks posted from request
     * threads run, checks the deadline, then sleeps 20 ms. If the condition already holds, the
     * method returns at once without idling the looper. It fails with "timed out".
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * setText fires the field's text watchers, which is how the tests enable or disable buttons
     * without key events.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Every screen reads requestTokenType; here it is always APP.
     */
    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("requestTokenType", APP);
    }

    /**
     * Error texts are compared through the app's resources, so the tests do not depend on the
     * wording.
     */
    String text(int stringId) {
        return app.getString(stringId);
    }

    /** The broadcasts of the given action sent so far. */
    List<Intent> broadcasts(String action) {
        // Keeps the shadow application's send order, so get(0) is the first broadcast of that
        // action.
        List<Intent> found = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /** Sign in: the login dialog stores the account and broadcasts the success to the app. */
    @Test
    public void signInStoresTheAccountAndBroadcastsSuccess() throws Exception {
        String userId = server.addAccount("ann@example.com", "secret1").userId;
        // setup() runs create, start and resume. LoginDialog shows its form in a dialog, so views
        // are looked up through the latest dialog rather than the activity.
        LoginDialog screen = Robolectric.buildActivity(LoginDialog.class, intent(LoginDialog.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View login = dialog.findViewById(R.id.btn_login);
        // The button starts disabled and is enabled only once both fields hold acceptable text.
        assertFalse(login.isEnabled());
        type(dialog.getWindow().getDecorView(), R.id.user_name, "ann@example.com");
        type(dialog.getWindow().getDecorView(), R.id.user_password, "secret1");
        assertTrue(login.isEnabled());
        login.performClick();
        // The request runs off the main thread; the activity finishes only after its result has
        // been posted back and handled.
        waitFor(screen::isFinishing);
        Intent success = broadcasts(BroadcastUtil.ACTION_LOGIN_SUCCESS).get(0);
        assertEquals(APP, success.getPackage());
        assertEquals("ann@example.com", success.getStringExtra("currAccount"));
        HwAccount stored = HwAccountManagerBuilder.getInstance(app).getHwAccount("ann@example.com", null);
        assertEquals(userId, stored.getUserId());
        // The stored token must be the first one the stub issued for this account.
        assertEquals(server.accounts.get("ann@example.com").tokens.get(0), stored.getTokenOrST());
    }

    /** A wrong password leaves the dialog up with the code's message on the password field. */
    @Test
    public void signInWithAWrongPasswordSaysSo() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        LoginDialog screen = Robolectric.buildActivity(LoginDialog.class, intent(LoginDialog.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.user_name, "ann@example.com");
        EditText password = (EditText) dialog.findViewById(R.id.user_password);
        password.setText("wrong11");
        dialog.findViewById(R.id.btn_login).performClick();
        // A failed sign-in does not finish the screen, so the wait is on the password field's
        // error instead.
        waitFor(() -> password.getError() != null);
        assertEquals(text(R.string.CS_error_login_pwd_message), password.getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertTrue(broadcasts(BroadcastUtil.ACTION_LOGIN_SUCCESS).isEmpty());
    }

    /** The login dialog's register link opens the e-mail register; the new account signs in and the dialog reports it. */
    @Test
    public void registerByEmailSignsTheNewAccountIn() throws Exception {
        // The country is saved before the dialog builds its links; with it set to GB, item 0 of
        // the list is expected to open the e-mail register.
        IpCountryUtil.saveIpCountry(app, "GB", "+44", 1);
        ActivityController<LoginDialog> login = Robolectric.buildActivity(LoginDialog.class, intent(LoginDialog.class))
                .setup();
        ListView links = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_register_reset);
        links.performItemClick(null, 0, 0);
        // The dialog starts registration for a result; the intent is taken from the shadow and
        // started by hand.
        Intent started = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(RegisterViaEmailActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RegisterViaEmailActivity.class, started).setup().get();
        type(screen.getWindow().getDecorView(), R.id.eMail_name, "new@example.com");
        type(screen.getWindow().getDecorView(), R.id.input_password, "secret1");
        ((CheckBox) screen.findViewById(R.id.agree_policy_email)).setChecked(true);
        screen.findViewById(R.id.btn_submit).performClick();
        waitFor(screen::isFinishing);
        // The stub holds the password exactly as typed.
        assertEquals("secret1", server.accounts.get("new@example.com").password);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.huawei.hwid.ui.common.login.LoginActivity", back.getComponent().getClassName());
        // The register screen returns to the login screen with completed set to true, which is
        // what the running login dialog acts on.
        assertTrue(back.getBooleanExtra("completed", false));
        // the manifest's alias brings it to the running login dialog
        login.newIntent(back);
        // Handling the completed intent finishes the dialog and broadcasts the new account as a
        // parcelable HwAccount.
        assertTrue(login.get().isFinishing());
        assertEquals("new@example.com", broadcasts(BroadcastUtil.ACTION_LOGIN_SUCCESS).get(0)
                .<HwAccount>getParcelableExtra("hwaccount").getAccountName());
    }

    /** Phone register: the SMS code the server sends is read from the inbox, then the password is set. */
    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        // With +86 saved as the country, the typed number is sent as 0086 followed by the number,
        // which is the key under which the stub records the SMS.
        IpCountryUtil.saveIpCountry(app, "CN", "+86", 1);
        Activity screen = Robolectric.buildActivity(RegisterViaPhoneNumberActivity.class,
                intent(RegisterViaPhoneNumberActivity.class)).setup().get();
        type(screen.getWindow().getDecorView(), R.id.phone_number, "13800000001");
        screen.findViewById(R.id.btn_retrieve).performClick();
        waitFor(() -> server.smsSent.containsKey("008613800000001"));
        // Delivers the stub's SMS body into the inbox; the screen's observer then fills the code
        // field, which must match the stub's last code.
        receiveSms(server.smsSent.get("008613800000001"));
        EditText code = (EditText) screen.findViewById(R.id.verifycode_edittext);
        assertEquals(server.lastSmsCode("008613800000001"), code.getText().toString());
        // Next stays disabled until the policy box is checked, even with a valid code.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        ((CheckBox) screen.findViewById(R.id.agree_policy)).setChecked(true);
        screen.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Started activities are recorded application-wide, so this clear stops this intent from
        // satisfying the password screen's peek below.
        shadowOf(app).clearNextStartedActivities();
        assertEquals("+8613800000001", next.getStringExtra("user_phone"));
        assertEquals("+86", next.getStringExtra("country_code"));
        Activity password = Robolectric.buildActivity(RegisterPhoneNumActivity.class, next).setup().get();
        type(password.getWindow().getDecorView(), R.id.input_password, "secret2");
        password.findViewById(R.id.btn_submit).performClick();
        // Waits for the password screen to start its next screen, which happens only after the
        // server accepted the registration.
        waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
        assertEquals("secret2", server.accounts.get("008613800000001").password);
        assertTrue(shadowOf(password).getNextStartedActivity().getBooleanExtra("completed", false));
        // The account is stored on the phone under the bare number, without the country prefix.
        assertEquals("13800000001", HwAccountManagerBuilder.getInstance(app).getHwAccount("13800000001", null)
                .getAccountName());
    }

    /** The SMS arrives in the phone's inbox. */
    void receiveSms(String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Started with the forgotten account, goes to the page for its security contact. */
    Intent findPassword(String account) throws InterruptedException {
        // The forgotten account is passed in the intent, so Next can be clicked without typing.
        Activity find = Robolectric.buildActivity(FindpwdByHwIdActivity.class,
                intent(FindpwdByHwIdActivity.class).putExtra("userAccount", account)).setup().get();
        find.findViewById(R.id.btn_next).performClick();
        // The choice between the phone and e-mail paths comes from the server's answer, so the
        // next screen starts only after the request returns.
        waitFor(() -> shadowOf(find).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(find).getNextStartedActivityForResult().intent;
        // Clears the global record so later peeks see only the following screen's intents.
        shadowOf(app).clearNextStartedActivities();
        return next;
    }

    /** Reset by SMS: the code sent to the account's phone is read from the inbox, then the new password is set. */
    @Test
    public void resetPasswordBySmsCode() throws Exception {
        IpCountryUtil.saveIpCountry(app, "CN", "+86", 1);
        server.addAccount("+8613800000002", "oldpass1");
        Intent verify = findPassword("13800000002");
        assertEquals(ResetPwdByPhoneNumberVerificationActivity.class.getName(), verify.getComponent().getClassName());
        // The code screen is set up first so its SMS observer is registered before the message
        // arrives.
        Activity codeScreen = Robolectric.buildActivity(ResetPwdByPhoneNumberVerificationActivity.class, verify)
                .setup().get();
        receiveSms(server.smsSent.get("008613800000002"));
        // Next is clicked without typing; the code comes only from the inbox message read by the
        // observer.
        codeScreen.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(codeScreen).peekNextStartedActivityForResult() != null);
        Intent set = shadowOf(codeScreen).getNextStartedActivityForResult().intent;
        Activity passwordScreen = Robolectric.buildActivity(ResetPwdByPhoneNumberActivity.class, set).setup().get();
        type(passwordScreen.getWindow().getDecorView(), R.id.input_password, "newpass1");
        passwordScreen.findViewById(R.id.btn_submit).performClick();
        waitFor(passwordScreen::isFinishing);
        // The password screen reports success to its caller with RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(passwordScreen).getResultCode());
        assertEquals("newpass1", server.accounts.get("008613800000002").password);
    }

    /** Reset by e-mail: the server mails the account's address, also when the account has a security phone. */
    @Test
    public void resetPasswordByEmail() throws Exception {
        // Giving the account a security phone checks that an e-mail account still takes the e-mail
        // path.
        server.addAccount("bob@example.com", "oldpass1").phone = "008613800000009";
        Intent mail = findPassword("bob@example.com");
        Activity screen = Robolectric.buildActivity(FindpwdbyEmailActivity.class, mail).setup().get();
        screen.findViewById(R.id.Btn_submit).performClick();
        waitFor(() -> !server.emailsSent.isEmpty());
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to wait for the notice
        // that follows the progress indicator.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // The stub records each e-mail as the address, a colon and a space, then the content.
        assertTrue(server.emailsSent.get(0).startsWith("bob@example.com: "));
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the notice and idling runs its handler, which sets the result and finishes
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** Quick register: one up SMS registers this phone's number; the confirm screen shows the password. */
    @Test
    public void quickRegisterByUpSms() throws Exception {
        // A ready SIM is set before the screen is built, which the quick-register screen needs
        // before it will send the SMS.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Activity screen = Robolectric.buildActivity(QuickRegisterActivity.class, intent(QuickRegisterActivity.class))
                .setup().get();
        // Next is enabled only once the policy box is checked.
        assertFalse(screen.findViewById(R.id.next_btn).isEnabled());
        ((CheckBox) screen.findViewById(R.id.policy_ck)).setChecked(true);
        screen.findViewById(R.id.next_btn).performClick();
        // ShadowSmsManager records the outgoing text and its sent intent instead of sending
        // anything.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        // the carrier hands the SMS to the server and reports it sent
        server.receiveUpSms("+8613900000004", sms.getLastSentTextMessageParams().getText());
        // Firing the recorded sent intent triggers the screen's sent-report handling, which then
        // asks the server for the registration.
        sms.getLastSentTextMessageParams().getSentIntent().send();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        String password = confirm.getStringExtra("password");
        // The confirm screen receives the same password the stub assigned to the new account.
        assertEquals(password, server.accounts.get("008613900000004").password);
        // leaving the confirm screen with Back (not yet destroyed) gives the caller the same code as the button
        Activity leftByBack = Robolectric.buildActivity(QuickRegisterConfirmActivity.class, confirm).setup().get();
        leftByBack.onBackPressed();
        // 19 is the result code the Back path must produce; the button path's code is passed on
        // below.
        assertEquals(19, shadowOf(leftByBack).getResultCode());
        Activity confirmScreen = Robolectric.buildActivity(QuickRegisterConfirmActivity.class, confirm).setup().get();
        confirmScreen.findViewById(R.id.start_use_btn).performClick();
        // Robolectric does not route results between activities, so the confirm screen's result
        // code is fed back to the quick-register screen by hand.
        shadowOf(screen).receiveResult(confirm, shadowOf(confirmScreen).getResultCode(), null);
        assertTrue(screen.isFinishing());
        // Only the end of the account name is fixed here; any prefix is left open.
        assertTrue(broadcasts(BroadcastUtil.ACTION_LOGIN_SUCCESS).get(0).getStringExtra("accountName")
                .endsWith("13900000004"));
        // the sign-in result goes to this app alone
        assertEquals(app.getPackageName(), broadcasts(BroadcastUtil.ACTION_LOGIN_SUCCESS).get(0).getPackage());
    }

    /** The host app registers the account type; a password change is kept there too. */
    Account hostAccount(String name) throws Exception {
        // Installs a package with the host's name so the SDK finds the host app present on the
        // phone.
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hwid);
        AccountManager am = AccountManager.get(app);
        // Without a registered authenticator for the type, the shadow AccountManager would not
        // accept the account.
        shadowOf(am).addAuthenticator("com.huawei.hwid");
        Account account = new Account(name, "com.huawei.hwid");
        // The "old" password is the marker that modifyPassword waits to see replaced.
        am.addAccountExplicitly(account, "old", null);
        return account;
    }

    /**
     * Fills the old, new and confirm fields and clicks, without waiting, so each caller chooses
     * what to wait for.
     */
    Activity modifyPassword(String name, String old, String fresh, String confirm) {
        Activity screen = Robolectric.buildActivity(ModifyPasswordActivity.class, intent(ModifyPasswordActivity.class)
                .putExtra("isFromApk", false).putExtra("accountName", name)).setup().get();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.old_pwd_edit, old);
        type(root, R.id.new_pwd_edit, fresh);
        type(root, R.id.confirm_pwd_edit, confirm);
        screen.findViewById(R.id.btn_modify).performClick();
        return screen;
    }

    /** Modify password with the old one: the server and the phone's account store take the new one. */
    @Test
    public void modifyPassword() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        Account account = hostAccount("ann@example.com");
        modifyPassword("ann@example.com", "secret1", "newpass1", "newpass1");
        // The server and the phone's account store are updated at different times, so each is
        // waited on separately.
        waitFor(() -> "newpass1".equals(server.accounts.get("ann@example.com").password));
        waitFor(() -> !"old".equals(AccountManager.get(app).getPassword(account)));
        // Only the length is checked: the phone keeps a 32-character value, not the typed
        // password.
        assertEquals(32, AccountManager.get(app).getPassword(account).length());
    }

    /** User info: the profile and this device are fetched; nickname and device name are saved. */
    @Test
    public void userInfoThenNicknameAndDeviceName() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        // Signs in through the request layer synchronously, skipping the UI, to get the token,
        // user id, site, cookie and device fields.
        Bundle b = RequestManager.sendRequestSyn(app, new LoginRequest(app, "ann@example.com",
                PasswordEncrypter.encrypter(app, "secret1"), APP, new Bundle()), null);
        HwAccount account = BaseUtil.buildHwAccount("ann@example.com", APP, b.getString("token"), b.getString("userId"),
                b.getInt("siteId"), b.getString("cookie"), b.getString("deviceId"), b.getString("deviceType"));
        // Saved so that screens reading the stored account find it with a token.
        HwAccountManagerBuilder.getInstance(app).saveAccount(account);
        Activity loading = Robolectric.buildActivity(RequestUserInfoActivity.class,
                intent(RequestUserInfoActivity.class).putExtra("hwaccount", account)).setup().get();
        // The loading screen fetches the profile and device, then starts the settings screen and
        // finishes.
        waitFor(loading::isFinishing);
        Intent pim = shadowOf(loading).getNextStartedActivity();
        assertEquals(PIMSettings.class.getName(), pim.getComponent().getClassName());
        // The settings screen is handed the device id that the sign-in returned.
        assertEquals(b.getString("deviceId"), pim.getStringExtra("deviceID"));
        Activity screen = Robolectric.buildActivity(PIMSettings.class, pim).setup().get();
        type(screen.getWindow().getDecorView(), R.id.edit_name, "Ann");
        type(screen.getWindow().getDecorView(), R.id.devicename_edit, "Ann's phone");
        screen.findViewById(R.id.btn_done).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Ann", server.accounts.get("ann@example.com").nickName);
        // Device entries are string arrays keyed by device id; index 2 holds the device name.
        assertEquals("Ann's phone", server.accounts.get("ann@example.com").devices.get(b.getString("deviceId"))[2]);
    }

    /** User info for a stored account without a token: after signing in again the settings open. */
    @Test
    public void userInfoForAnAccountWithoutATokenSignsInAgainThenOpensSettings() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        Account account = hostAccount("ann@example.com");
        // Started with only the host's Account and no stored token. While it waits, the test
        // performs the steps the add-account flow would take.
        Activity loading = Robolectric.buildActivity(RequestUserInfoActivity.class,
                intent(RequestUserInfoActivity.class).putExtra("account", account)).setup().get();
        // the add-account flow signs the account in again and stores it
        Bundle b = RequestManager.sendRequestSyn(app, new LoginRequest(app, "ann@example.com",
                PasswordEncrypter.encrypter(app, "secret1"), APP, new Bundle()), null);
        HwAccountManagerBuilder.getInstance(app).saveAccount(BaseUtil.buildHwAccount("ann@example.com", APP,
                b.getString("token"), b.getString("userId"), b.getInt("siteId"), b.getString("cookie"),
                b.getString("deviceId"), b.getString("deviceType")));
        AccountManager am = AccountManager.get(app);
        // Makes the account visible to the screen, then sets the "cloud" token and the user id it
        // reads.
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, "cloud", b.getString("token"));
        am.setUserData(account, "userId", b.getString("userId"));
        waitFor(loading::isFinishing);
        Intent pim = shadowOf(loading).getNextStartedActivity();
        // A null here means the screen finished without reaching the settings.
        assertNotNull("no screen opened", pim);
        assertEquals(PIMSettings.class.getName(), pim.getComponent().getClassName());
    }

    /** Re-enter password: the check's success is broadcast to this app. */
    @Test
    public void checkPasswordBroadcastsTheResult() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        Activity screen = Robolectric.buildActivity(CheckLoginedPassword.class,
                intent(CheckLoginedPassword.class).putExtra("authAccount", "ann@example.com")).setup().get();
        // The screen shows a platform AlertDialog whose positive button stays disabled until a
        // password is typed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        type(dialog.getWindow().getDecorView(), R.id.input_password, "secret1");
        ok.performClick();
        waitFor(screen::isFinishing);
        Intent result = broadcasts(BroadcastUtil.ACTION_CHECK_PASSWORD_SUCCESS).get(0);
        // The check's outcome travels in a nested bundle, not as a top-level extra.
        assertTrue(result.getBundleExtra("bundle").getBoolean("checkPsdResult"));
    }

    // ---- rules: input checks, result codes, broadcasts ----

    /** Login needs a name and a password of allowed characters (printable ASCII). */
    @Test
    public void loginButtonNeedsANameAndAnAllowedPassword() {
        Robolectric.buildActivity(LoginDialog.class, intent(LoginDialog.class)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.user_name, "ann@example.com");
        // The space makes the password invalid, so the button stays disabled even with a name
        // present.
        type(dialog.getWindow().getDecorView(), R.id.user_password, "se cret");
        assertFalse(dialog.findViewById(R.id.btn_login).isEnabled());
        type(dialog.getWindow().getDecorView(), R.id.user_password, "secret");
        assertTrue(dialog.findViewById(R.id.btn_login).isEnabled());
    }

    /** Cancelling the sign-in tells the app through the cancel broadcast. */
    @Test
    public void cancelledSignInBroadcastsCancel() {
        LoginDialog screen = Robolectric.buildActivity(LoginDialog.class, intent(LoginDialog.class)).setup().get();
        // Cancelling runs the dialog's cancel handling; the idle lets the posted finish and
        // broadcast run.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent cancel = broadcasts(BroadcastUtil.ACTION_LOGIN_CANCEL).get(0);
        // The default is true, so reading false proves the extra was sent as false.
        assertFalse(cancel.getBooleanExtra("completed", true));
        assertEquals(APP, cancel.getPackage());
    }

    /** E-mail register: a valid address, 6 or more allowed characters and the policy box. */
    @Test
    public void registerByEmailChecksTheInput() {
        Activity screen = Robolectric.buildActivity(RegisterViaEmailActivity.class,
                intent(RegisterViaEmailActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        View submit = screen.findViewById(R.id.btn_submit);
        CheckBox policy = (CheckBox) screen.findViewById(R.id.agree_policy_email);
        // Each step below breaks one condition at a time, and the button is enabled only when all
        // three hold.
        type(root, R.id.eMail_name, "not-an-email");
        type(root, R.id.input_password, "secret1");
        policy.setChecked(true);
        assertFalse(submit.isEnabled());
        type(root, R.id.eMail_name, "new@example.com");
        // Five characters, one below the minimum of six.
        type(root, R.id.input_password, "short");
        assertFalse(submit.isEnabled());
        type(root, R.id.input_password, "secret1");
        policy.setChecked(false);
        assertFalse(submit.isEnabled());
        policy.setChecked(true);
        assertTrue(submit.isEnabled());
    }

    /** A name that is taken: the server's code puts the message on the name, the password is cleared. */
    @Test
    public void registerATakenNameSaysSo() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        Activity screen = Robolectric.buildActivity(RegisterViaEmailActivity.class,
                intent(RegisterViaEmailActivity.class)).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.eMail_name);
        name.setText("ann@example.com");
        type(screen.getWindow().getDecorView(), R.id.input_password, "secret2");
        ((CheckBox) screen.findViewById(R.id.agree_policy_email)).setChecked(true);
        screen.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> name.getError() != null);
        assertEquals(text(R.string.CS_username_already_exist), name.getError().toString());
        // The password field is emptied when the name is refused.
        assertEquals("", ((EditText) screen.findViewById(R.id.input_password)).getText().toString());
        // The stub's account keeps its original password.
        assertEquals("secret1", server.accounts.get("ann@example.com").password);
    }

    /** Password reset for an account the server does not know stops at the account field. */
    @Test
    public void resetForAnUnknownAccountSaysSo() throws Exception {
        Activity find = Robolectric.buildActivity(FindpwdByHwIdActivity.class,
                intent(FindpwdByHwIdActivity.class).putExtra("userAccount", "nobody@example.com")).setup().get();
        find.findViewById(R.id.btn_next).performClick();
        EditText account = (EditText) find.findViewById(R.id.user_name);
        waitFor(() -> account.getError() != null);
        assertEquals(text(R.string.CS_username_not_exist), account.getError().toString());
        // No next screen is started when the account is unknown.
        assertNull(shadowOf(find).getNextStartedActivityForResult());
    }

    /** A wrong SMS code is refused and Next is disabled until it is changed. */
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        IpCountryUtil.saveIpCountry(app, "CN", "+86", 1);
        server.addAccount("+8613800000003", "oldpass1");
        Activity codeScreen = Robolectric.buildActivity(ResetPwdByPhoneNumberVerificationActivity.class,
                findPassword("13800000003")).setup().get();
        EditText code = (EditText) codeScreen.findViewById(R.id.verifycode_edittext);
        // The test takes it that the stub's sent code is not "000000".
        code.setText("000000");
        codeScreen.findViewById(R.id.btn_next).performClick();
        waitFor(() -> code.getError() != null);
        assertEquals(text(R.string.CS_input_right_verifycode), code.getError().toString());
        // After a refused code, Next stays disabled until the field changes.
        assertFalse(codeScreen.findViewById(R.id.btn_next).isEnabled());
        assertEquals("oldpass1", server.accounts.get("008613800000003").password);
    }

    /** Modify password: new and confirmed must match; a wrong old password is the server's refusal. */
    @Test
    public void modifyPasswordMismatchAndWrongOld() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        Activity screen = modifyPassword("ann@example.com", "secret1", "newpass1", "newpass2");
        EditText fresh = (EditText) screen.findViewById(R.id.new_pwd_edit);
        // The mismatch is caught on the screen itself, without a request, so no wait is needed.
        assertEquals(text(R.string.CS_input_password_is_different), fresh.getError().toString());
        // A fresh screen is built for the second case, so the mismatch error does not carry over.
        screen = modifyPassword("ann@example.com", "wrong11", "newpass1", "newpass1");
        EditText old = (EditText) screen.findViewById(R.id.old_pwd_edit);
        waitFor(() -> old.getError() != null);
        assertEquals(text(R.string.CS_error_old_pwd_message), old.getError().toString());
        // Neither attempt changed the server's password.
        assertEquals("secret1", server.accounts.get("ann@example.com").password);
    }

    /** Without a network a screen's request ends in the no-network dialog. */
    @Test
    public void noNetworkIsTold() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, replacing the connected Wi-Fi set in setUp.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity find = Robolectric.buildActivity(FindpwdByHwIdActivity.class,
                intent(FindpwdByHwIdActivity.class).putExtra("userAccount", "ann@example.com")).setup().get();
        find.findViewById(R.id.btn_next).performClick();
        // Waits for the progress dialog to be replaced by the no-network notice.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(text(R.string.CS_no_network_content),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The connectivity check stops the request before anything reaches the stub.
        assertTrue(server.requests.isEmpty());
    }
}
