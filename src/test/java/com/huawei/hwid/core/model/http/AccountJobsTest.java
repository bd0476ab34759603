/*
 * Calls the account SDK's request classes against a shared AccountServerStub, then checks both the
 * bundles the SDK gives back and what the server recorded. Most tests use send, a synchronous
 * RequestManager call. The asynchronous paths are sendRequestAsyn, HttpRequest.execute and
 * ResouceRequest.request; they report into results, and waitFor idles the main looper until
 * something arrives. signIn logs in and saves the account, so that later requests naming it act
 * for that user. Before each test, setUp resets the server and reports a connected Wi-Fi network.
 */
package com.huawei.hwid.core.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.opensdk.ResReqHandler;
import com.huawei.hwid.api.common.opensdkimpl.ChangeSTToATReq;
import com.huawei.hwid.api.common.opensdkimpl.ResouceRequest;
import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.model.http.request.*;
import com.huawei.hwid.core.preferences.AccountInfoPreferences;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.IpCountryUtil;
import com.huawei.hwid.core.utils.log.OpLogUtil;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.stubs.AccountServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The account SDK's jobs, through its request classes and RequestManager, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The application id, passed as the requesting app and expected back as tokenType.
     */
    static final String APP = "com.huawei.rumate";
    /**
     * This one server object is shared by all tests, which is why setUp resets it first.
     */
    AccountServerStub server;
    Context ctx;
    /** What a callback or handler was given. */
    final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        server = AccountServerStub.shared();
        // Drops whatever an earlier test left on the shared server.
        server.reset();
        ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one for any code that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    String enc(String plain) {
        // Passwords go to the SDK encrypted with its PasswordEncrypter. The server's records still
        // end up in plain text, as resetPasswordBySmsCode checks.
        return PasswordEncrypter.encrypter(ctx, plain);
    }

    Bundle send(HttpRequest request, String accountName) {
        // Runs the request on the calling thread and returns its bundle. The tests pass a null
        // accountName for calls made before or without a sign-in, and the account name for calls
        // that act for a signed-in user.
        return RequestManager.sendRequestSyn(ctx, request, accountName);
    }

    /** Signs in and keeps the account as the SDK's screens do; gives the login bundle. */
    Bundle signIn(String name, String password) {
        Bundle b = send(new LoginRequest(ctx, name, enc(password), APP, new Bundle()), null);
        // Builds the account from the login bundle's token, userId, siteId, cookie and device
        // fields and saves it, so later requests naming this account can find it.
        HwAccountManagerBuilder.getInstance(ctx).saveAccount(BaseUtil.buildHwAccount(name, APP, b.getString("token"),
                b.getString("userId"), b.getInt("siteId"), b.getString("cookie"), b.getString("deviceId"),
                b.getString("deviceType")));
        return b;
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round checks done first, then idles the main looper so posted callbacks run, and
        // sleeps 20 ms. It fails with "timed out" after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    CloudRequestHandler keep() {
        // Appends either the result bundle or the ErrorStatus to results, whichever arrives.
        return new CloudRequestHandler() {
            public void onFinish(Bundle result) {
                results.add(result);
            }

            public void onError(ErrorStatus error) {
                results.add(error);
            }
        };
    }

    @Test
    public void loginGivesTokenUserIdCookieAndSite() {
        String userId = server.addAccount("ann@example.com", "secret1").userId;
        Bundle b = send(new LoginRequest(ctx, "ann@example.com", enc("secret1"), APP, new Bundle()), null);
        assertTrue(b.getBoolean("isRequestSuccess"));
        assertEquals(0, b.getInt("resultCode"));
        assertEquals(userId, b.getString("userId"));
        // The right password gives back the server's first token for the account, a CASTGC cookie
        // and the server's site id.
        assertEquals(server.accounts.get("ann@example.com").tokens.get(0), b.getString("token"));
        assertTrue(b.getString("cookie").startsWith("CASTGC="));
        assertEquals(AccountServerStub.SITE_ID, b.getInt("siteId"));
        assertEquals(APP, b.getString("tokenType"));
    }

    @Test
    public void wrongPasswordReachesOnFailThroughTheHandler() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        final RequestCallback callback = new RequestCallback(ctx) {
            public void onFail(Bundle bundle) {
                results.add(bundle);
            }
        };
        // The handler passes each message's bundle to the callback's disposeRequestMessage, which
        // delivers a failed login to onFail.
        RequestManager.sendRequestAsyn(ctx, new LoginRequest(ctx, "ann@example.com", enc("nope99"), APP, null), null,
                new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        callback.disposeRequestMessage((Bundle) msg.obj);
                    }
                });
        waitFor(() -> !results.isEmpty());
        Bundle b = (Bundle) results.get(0);
        // The request itself went through, so isRequestSuccess is true, while the wrong password
        // shows up as ERROR_PASSWORD in requestError.
        assertTrue(b.getBoolean("isRequestSuccess"));
        assertEquals(HttpStatusCode.ERROR_PASSWORD, ((ErrorStatus) b.getParcelable("requestError")).getErrorCode());
    }

    @Test
    public void verifyPasswordChecksIt() {
        server.addAccount("ann@example.com", "secret1");
        // A resultCode of 0 means the password matched.
        assertEquals(0, send(new VerifyPasswordRequest(ctx, "ann@example.com", enc("secret1"), APP), "ann@example.com")
                .getInt("resultCode"));
    }

    @Test
    public void registerByEmailThenSignIn() {
        Bundle b = send(new RegisterRequest(ctx, "bob@example.com", enc("secret2"), 1, APP, null, null), null);
        // The userId in the reply is the one the server gave the new account, and the same
        // password then signs in.
        assertEquals(server.accounts.get("bob@example.com").userId, b.getString("userId"));
        assertEquals(0, signIn("bob@example.com", "secret2").getInt("resultCode"));
    }

    @Test
    public void registerByPhoneWithTheSmsCodeThenSignInWithTheShortNumber() {
        send(new GetSMSAuthCodeRequest(ctx, "+8613800000001", "+8613800000001", "0"), null);
        // The code the server generated for the number is read back from it and used to register.
        String code = server.lastSmsCode("+8613800000001");
        assertNotNull(code);
        Bundle b = send(new RegisterRequest(ctx, "008613800000001", enc("secret3"), 1, APP, code, null), null);
        assertEquals(0, b.getInt("resultCode"));
        // The account is stored under the 00 form of the number with type "2", and the number
        // without its country part signs in.
        assertEquals("2", server.accounts.get("008613800000001").type);
        assertEquals(0, signIn("13800000001", "secret3").getInt("resultCode"));
    }

    @Test
    public void ipCountryIsKeptForTheRegisterScreens() {
        // The server answers the IP-country query with these values.
        server.ipCountry = "GB";
        server.ipCallingCode = "+44";
        HttpRequest request = new GetIpCountryRequest(ctx, new Bundle());
        // Results are read right after execute, with no waitFor, so this request calls back before
        // execute returns.
        request.execute(ctx, request, null, keep());
        assertEquals("GB", ((Bundle) results.get(0)).getString("countryCode"));
        // The calling code, the non-China flag, the SMS country list's second entry and the stored
        // site id all follow from the server's answer.
        assertEquals("+44", IpCountryUtil.getIpCountryCallingCode(ctx));
        assertFalse(IpCountryUtil.isChinaUser(ctx));
        assertEquals("+44", IpCountryUtil.getSMSAvailableCountryInfo(ctx).get(1).getCallingCode());
        assertEquals(AccountServerStub.SITE_ID, new AccountInfoPreferences(ctx).getInt("ipCountrySiteId"));
    }

    @Test
    public void userInfoGivesProfileAccountsAndDevices() {
        server.addAccount("ann@example.com", "secret1").nickName = "Ann";
        Bundle login = signIn("ann@example.com", "secret1");
        // Reads the profile for the signed-in user, and the device list holds the device signIn
        // used.
        Bundle b = send(new GetUserInfoRequest(ctx, login.getString("userId"), "111", null), "ann@example.com");
        assertEquals("Ann", ((UserInfo) b.getParcelable("userInfo")).getNickName());
        ArrayList<UserAccountInfo> accounts = b.getParcelableArrayList("accountsInfo");
        assertEquals("ann@example.com", accounts.get(0).getUserAccount());
        ArrayList<DeviceInfo> devices = b.getParcelableArrayList("devicesInfo");
        assertEquals(login.getString("deviceId"), devices.get(0).getDeviceID());
    }

    @Test
    public void resetPasswordBySmsCode() {
        server.addAccount("+8613800000002", "secret1");
        // This code request passes "1" where registration passes "0". The same code then passes
        // the find-password check and resets the password.
        send(new GetSMSAuthCodeRequest(ctx, "13800000002", "+8613800000002", "1"), null);
        String code = server.lastSmsCode("+8613800000002");
        assertEquals(0, send(new UserSMSAuthRequest(ctx, UserSMSAuthRequest.USERSMSTYPE.FINDPASSWORD_VERIFY,
                "13800000002", APP, code), null).getInt("resultCode"));
        assertEquals(0, send(new ResetPwdBySMSRequest(ctx, "13800000002", enc("newpass1"), code, 1, null), null)
                .getInt("resultCode"));
        // The server holds the new password under the 00 form of the number.
        assertEquals("newpass1", server.accounts.get("008613800000002").password);
    }

    @Test
    public void resetPasswordByEmailSendsTheMail() {
        server.addAccount("ann@example.com", "secret1");
        assertEquals(0, send(new ResetPwdByEMailRequest(ctx, "ann@example.com", "ann@example.com", 1), null)
                .getInt("resultCode"));
        // The server logs one line per mail sent, starting with the recipient.
        assertTrue(server.emailsSent.get(0).startsWith("ann@example.com: "));
    }

    @Test
    public void changePasswordWithTheOldOne() {
        server.addAccount("ann@example.com", "secret1");
        send(new UpdateUserPwdByOldRequest(ctx, "ann@example.com", enc("secret1"), enc("secret9"), null), null);
        // The change is made with the old password checked, and a sign-in with the new one proves
        // it took.
        assertEquals(0, signIn("ann@example.com", "secret9").getInt("resultCode"));
    }

    @Test
    public void opLogIsUploaded() throws Exception {
        // an upload that an earlier test left running would hold this item back
        OpLogUtil.setState(OpLogUtil.STATE_IDLE);
        OpLogUtil.recordOpLog(new OpLogItem(ctx, "3", "ann@example.com"), ctx);
        // The upload is done once the server's log has a line starting with "3|", the value given
        // to the OpLogItem.
        waitFor(() -> server.opLog.stream().anyMatch(line -> line.startsWith("3|")));
    }

    @Test
    public void nicknameCheckSaysWhetherItIsTaken() {
        server.addAccount("ann@example.com", "secret1").nickName = "Ann";
        // isExistNickname is "1" for a taken nickname and "0" for a free one.
        assertEquals("1", send(new CheckNicknameRequest("Ann"), null).getString("isExistNickname"));
        assertEquals("0", send(new CheckNicknameRequest("Bob"), null).getString("isExistNickname"));
    }

    @Test
    public void userAndDeviceInfoUpdate() {
        AccountServerStub.Account a = server.addAccount("ann@example.com", "secret1");
        Bundle login = signIn("ann@example.com", "secret1");
        UserInfo info = new UserInfo();
        info.setNickName("Annie");
        send(new UpdateUserInfoRequest(a.userId, null, null, info, null), "ann@example.com");
        // Only the nickname is set on the UserInfo, and the server's record takes it.
        assertEquals("Annie", a.nickName);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceID(login.getString("deviceId"));
        device.setDeviceAliasName("Kitchen phone");
        Bundle b = send(new UpdateDeviceInfoRequest(ctx, a.userId, device, null), "ann@example.com");
        assertTrue(b.getBoolean("isRequestSuccess"));
        // The server keeps devices by id as arrays, with the alias at index 2.
        assertEquals("Kitchen phone", a.devices.get(login.getString("deviceId"))[2]);
    }

    @Test
    public void hasPasswordCheck() {
        server.addAccount("ann@example.com", "secret1");
        Bundle b = send(new CheckHasPwdAccountRequest(ctx, "ann@example.com"), null);
        // Both the account's existence and its security e-mail are flagged with "1".
        assertEquals("1", b.getString("isAccountExist"));
        assertEquals("1", b.getString("acctSecurityEmailFlag"));
    }

    @Test
    public void subscriptionChange() throws Exception {
        String userId = server.addAccount("ann@example.com", "secret1").userId;
        HttpRequest request = new ChgSubscriptionRequest(ctx, userId, "7", "1", "remote");
        // This execute answers asynchronously, so the test waits for the result.
        request.execute(ctx, request, "ann@example.com", keep());
        waitFor(() -> !results.isEmpty());
        assertEquals("1", ((Bundle) results.get(0)).getString("serviceFlag"));
    }

    @Test
    public void phoneActivationBindsTheNumber() {
        AccountServerStub.Account a = server.addAccount("ann@example.com", "secret1");
        send(new GetSMSAuthCodeRequest(ctx, "+8613800000004", "+8613800000004", "0"), null);
        // The activation code comes from the SMS sent to the same number, and the account then
        // holds the number in its 00 form.
        Bundle b = send(new GetActivatePhoneNumberRequest(ctx, a.userId, server.lastSmsCode("+8613800000004"),
                "+8613800000004", null), null);
        assertEquals(0, b.getInt("resultCode"));
        assertEquals("008613800000004", a.phone);
    }

    @Test
    public void serviceTokenIsChangedForAnAccessToken() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        String token = signIn("ann@example.com", "secret1").getString("token");
        // The service token from signIn is exchanged through ResouceRequest, and the reply carries
        // expires_in "3600".
        ResouceRequest.request(ctx, new ChangeSTToATReq(token, "1001", "all", "dev", "9"), new ResReqHandler() {
            public void onComplete(Bundle result) {
                results.add(result);
            }

            public void onError(ErrorStatus error) {
                results.add(error);
            }
        });
        waitFor(() -> !results.isEmpty());
        assertEquals("3600", ((Bundle) results.get(0)).getString("expires_in"));
    }
}
