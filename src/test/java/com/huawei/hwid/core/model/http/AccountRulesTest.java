/*
 * Drives the account HTTP requests under Robolectric. Some tests call pack or unPack on a single
 * request directly. Others send the request through RequestManager.sendRequestSyn to
 * AccountServerStub and read the returned Bundle, which holds any error as an ErrorStatus under
 * "requestError". setUp resets the stub and gives every test a connected Wi-Fi network, so a test
 * that needs no network has to clear it itself. The last two tests exercise PasswordEncrypter and
 * the input helpers on their own.
 */
package com.huawei.hwid.core.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.request.CheckHasPwdAccountRequest;
import com.huawei.hwid.core.model.http.request.GetIpCountryRequest;
import com.huawei.hwid.core.model.http.request.GetUserInfoRequest;
import com.huawei.hwid.core.model.http.request.LoginRequest;
import com.huawei.hwid.core.model.http.request.RegisterRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.VerifyCodeUtil;
import com.huawei.stubs.AccountServerStub;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** XML packing and parsing of the account requests, their error paths, and the SDK's input rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Taken from AccountServerStub.shared() and reset in setUp, so accounts and logged requests
     * from one test do not leak into the next.
     */
    AccountServerStub server;
    Context ctx;
    ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        server = AccountServerStub.shared();
        server.reset();
        ctx = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected Wi-Fi. Without this, RequestManager answers
        // ERROR_NETWORK_UNAVAILABLE and contacts nothing, as withoutNetworkNothingIsSent shows by
        // clearing it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads the ErrorStatus that sendRequestSyn and unPack leave under "requestError".
     * Bundle.getParcelable gives null when the key is absent.
     */
    ErrorStatus error(Bundle b) {
        return b.getParcelable("requestError");
    }

    @Test
    public void loginPacksThePlainPasswordAndTheLogHidesIt() throws Exception {
        HttpRequest login = new LoginRequest(ctx, "ann@example.com", PasswordEncrypter.encrypter(ctx, "secret1"),
                "app", null);
        // The packed body carries the plain password, so pack turns the encrypter's output back
        // into the original text. accountType 1 matches what checkAccountType gives an e-mail name
        // in inputRules.
        String xml = login.pack();
        assertTrue(xml, xml.contains("<LoginReq><version>01.01</version><accountType>1</accountType>"
                + "<userAccount>ann@example.com</userAccount><password>secret1</password><appID>app</appID>"));
        assertTrue(xml.contains("<deviceInfo><deviceID>"));
        // With true, getProguard masks the password element's content as six asterisks, so the
        // packed XML can go to a log.
        String logged = Proguard.getProguard(xml, true);
        assertFalse(logged.contains("secret1"));
        assertTrue(logged.contains("<password>******</password>"));
    }

    @Test
    public void userInfoReplyIsParsedIntoItsLists() throws Exception {
        // unPack is fed a reply directly, so no server is involved. Each userAcctInfo and
        // deviceInfo element becomes one entry of a parcelable list in the result bundle.
        HttpRequest request = new GetUserInfoRequest(ctx, "1", "111", null);
        request.unPack("<GetUserInfoRsp><result resultCode=\"0\"><userInfo><nickName>Ann</nickName></userInfo>"
                + "<userAcctInfoList><userAcctInfo><userAccount>a@b.cn</userAccount><accountType>1</accountType>"
                + "<accountState>1</accountState></userAcctInfo><userAcctInfo><userAccount>0086138</userAccount>"
                + "<accountType>2</accountType></userAcctInfo></userAcctInfoList><deviceIDList><deviceInfo>"
                + "<deviceID>d1</deviceID><deviceAliasName>Mine</deviceAliasName></deviceInfo></deviceIDList>"
                + "</result></GetUserInfoRsp>");
        Bundle b = request.getResultBundle();
        ArrayList<UserAccountInfo> accounts = b.getParcelableArrayList("accountsInfo");
        // Both userAcctInfo entries are kept, although the second has no accountState element.
        assertEquals(2, accounts.size());
        assertEquals("2", accounts.get(1).getAccountType());
        ArrayList<DeviceInfo> devices = b.getParcelableArrayList("devicesInfo");
        assertEquals("Mine", devices.get(0).getDeviceAliasName());
    }

    @Test
    public void aOneCharacterSecurityFlagGivesTheEmailFlagAndNoPhoneFlag() throws Exception {
        HttpRequest request = new CheckHasPwdAccountRequest(ctx, "ann@example.com");
        // acctSecurityFlag holds a single character here. The parser still fills both flags,
        // giving the email flag that character and the phone flag "0".
        request.unPack("<ChkHasPasswdAcctRsp><result resultCode=\"0\"><existCloudAccount>1</existCloudAccount>"
                + "<acctSecurityFlag>1</acctSecurityFlag></result></ChkHasPasswdAcctRsp>");
        Bundle b = request.getResultBundle();
        assertEquals("1", b.getString("acctSecurityEmailFlag"));
        assertEquals("0", b.getString("acctSecurityPhoneFlag"));
    }

    @Test
    public void serverErrorCarriesItsCodeAndDescription() {
        // The stub refuses this address, and sendRequestSyn passes the server's code and reason
        // through in the ErrorStatus.
        Bundle b = RequestManager.sendRequestSyn(ctx, new RegisterRequest(ctx, "bad@mail", PasswordEncrypter
                .encrypter(ctx, "secret1"), 1, "app", null, null), null);
        // isRequestSuccess is true because a reply was received and parsed; it does not mean the
        // server accepted the request.
        assertTrue(b.getBoolean("isRequestSuccess"));
        assertEquals(HttpStatusCode.EMAIL_FORMAT_ERROR, error(b).getErrorCode());
        assertEquals("email format error", error(b).getErrorReason());
    }

    @Test
    public void repeatedWrongPasswordsWarnThenLockAsTheCallersKnowThem() {
        server.addAccount("ann@example.com", "secret1");
        // Six logins, each with a different wrong password. Only the third and sixth codes are
        // checked, so the warning must be in force by the third failure and the lock by the sixth.
        int[] codes = new int[6];
        for (int i = 0; i < 6; i++) {
            codes[i] = error(RequestManager.sendRequestSyn(ctx, new LoginRequest(ctx, "ann@example.com",
                    PasswordEncrypter.encrypter(ctx, "wrong" + i), "app", null), null)).getErrorCode();
        }
        // the server's warning (70002057) reads as a wrong password, its lock (70002058) as too many requests
        assertEquals(HttpStatusCode.ERROR_PASSWORD, codes[2]);
        assertEquals(HttpStatusCode.REQUST_OVER_TIMES, codes[5]);
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        // With no active network, the request fails before reaching the stub, which is why the
        // stub's request log stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        Bundle b = RequestManager.sendRequestSyn(ctx, new GetIpCountryRequest(ctx, null), null);
        assertFalse(b.getBoolean("isRequestSuccess"));
        assertEquals(HttpStatusCode.ERROR_NETWORK_UNAVAILABLE, error(b).getErrorCode());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void unreachableServerIsTriedAsOftenAsTheRequestAsks() {
        HttpRequest request = new GetIpCountryRequest(ctx, null);
        // Nothing answers at this URL, so every attempt ends in an I/O failure.
        request.setGlobalHostUrl("http://setting.account.example:8089/AccountServer/IUserInfoMng/getIpCountry");
        // setRequestTimes sets how many attempts sendRequestSyn makes. With two failed attempts,
        // the final error is IOEXCEPTION and isRequestSuccess is false.
        request.setRequestTimes(2);
        Bundle b = RequestManager.sendRequestSyn(ctx, request, null);
        assertFalse(b.getBoolean("isRequestSuccess"));
        assertEquals(HttpStatusCode.IOEXCEPTION, error(b).getErrorCode());
    }

    @Test
    public void requestNeedingAuthorizationWithoutATokenIsRefused() {
        // The account exists but no token is sent, so the stub answers HTTP 401. The SDK reports
        // this as ERROR_TOKEN_INVALIDATED, and the stub logs it as the method name followed by the
        // status.
        String userId = server.addAccount("ann@example.com", "secret1").userId;
        Bundle b = RequestManager.sendRequestSyn(ctx, new GetUserInfoRequest(ctx, userId, "1", null),
                "ann@example.com");
        assertEquals(401, b.getInt("responseCode"));
        assertEquals(HttpStatusCode.ERROR_TOKEN_INVALIDATED, error(b).getErrorCode());
        assertEquals("getUserInfo 401", server.requests.get(0));
    }

    @Test
    public void passwordsAreEncryptedReversiblyOnThisPhone() {
        String a = PasswordEncrypter.encrypter(ctx, "secret1");
        assertNotEquals("secret1", a);
        // Encrypting the same text twice gives different output, yet both results decrypt on this
        // device.
        assertNotEquals(a, PasswordEncrypter.encrypter(ctx, "secret1"));
        assertEquals("secret1", PasswordEncrypter.decrypter(ctx, a));
        // Text that encrypter did not produce decrypts to the empty string instead of throwing.
        assertEquals("", PasswordEncrypter.decrypter(ctx, "bm90IG1pbmU="));
    }

    @Test
    public void inputRules() {
        // checkAccountType answers "1" for an e-mail name, "2" for a number starting with a plus
        // and "0" for any other name.
        assertEquals("1", BaseUtil.checkAccountType("ann@example.com"));
        assertEquals("2", BaseUtil.checkAccountType("+8613800000000"));
        assertEquals("0", BaseUtil.checkAccountType("ann_88"));
        // The two phone formatters swap a leading plus and a leading 00, so +86138 becomes 0086138
        // and back again.
        assertEquals("0086138", BaseUtil.fomatPhoneNumberToStartWith00("+86138"));
        assertEquals("+86138", BaseUtil.fomatPhoneNumberToPlus("0086138"));
        assertTrue(StringUtil.isAllInuptAllowed("abc!123", "x"));
        // A space is not an allowed input character, while the punctuation in the line above is.
        assertFalse(StringUtil.isAllInuptAllowed("abc 123"));
        assertFalse(StringUtil.isValidEmail("bad@mail"));
        assertTrue(StringUtil.isHeadOrEndExistBlank(" ann"));
        // getVerifyCode takes a six-digit run out of an SMS body. A four-digit run such as the
        // time below yields the empty string.
        assertEquals("482913", VerifyCodeUtil.getVerifyCode("Your verification code is 482913"));
        assertEquals("", VerifyCodeUtil.getVerifyCode("Meet at 1830"));
    }
}
