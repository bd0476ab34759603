/*
 * setUp turns Wi-Fi on, takes the shared market object whose calls list records requests, and sets
 * the host name the factory's API objects use. The long test walks a host app's search, comment,
 * favourite and update calls and checks fields of the returned JSON strings. The other two tests
 * check the default version name for a package that has none, and that a factory call without a
 * host name fails with error code -99 before any request is made.
 */
package com.huawei.appsupport.openability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.huawei.appsupport.AppsTestUtil;
import com.huawei.appsupport.utils.AppSupportConstant;
import com.huawei.gateway.app.market.DataSourceService;
import com.huawei.stubs.MarketStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market API calls a host app makes, against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenAbilityTest {
    private Application app;
    private MarketStub market;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppsTestUtil.wifiOn(app);
        market = MarketStub.shared();
        ApiAbilityFactory.initHostName("http://hispaceclt.hicloud.com:8080/hwmarket");
    }

    @Test
    public void searchCommentCollectAndUpdateAgainstTheMarket() throws Exception {
        // the host app signs in at the market; the library's calls carry the sign it got
        new DataSourceService(app).getSignFromNet(true);
        ApiAppSearch search = ApiAbilityFactory.createApiAppSearch(app);
        // Results come back as JSON text and are parsed here; the first listed app must be C10002.
        JSONObject found = new JSONObject(search.getAppByKey(20, 1, "wi-fi"));
        assertEquals("C10002", found.getJSONArray("list").getJSONObject(0).getString("id"));
        assertEquals(3, new JSONObject(search.getSearchHotWord()).getJSONArray("list").length());
        // The second recorded call, not the first, must be the search request.
        assertEquals("client.searchApp", market.calls.get(1).get("method"));

        ApiAppComment comment = ApiAbilityFactory.createApiAppComment(app);
        // The comment sent here must be the first in the list read back for the same app.
        comment.sendComment("5", "u1", "Ann", "C10001", "Good");
        JSONObject comments = new JSONObject(comment.getCommentList("C10001", 1, 10));
        assertEquals("Ann", comments.getJSONArray("list").getJSONObject(0).getString("accountName"));

        ApiAppCollection collection = ApiAbilityFactory.createApiAppCollection(app);
        // After C10003 is added as a favourite, the list for the same user shows its name.
        collection.manageFavoriteApps("C10003", "add", "u1", "Ann");
        JSONObject favourites = new JSONObject(collection.getFavoriteList("u1", "Ann", 1, 10));
        assertEquals("Storage Share", favourites.getJSONArray("list").getJSONObject(0).getString("name"));

        // A package at version code 4 is put in the shadow package manager, so the update query
        // has an installed version below the 5 the market reports.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.routerhelper";
        installed.versionCode = 4;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ApiAppUpdate update = ApiAbilityFactory.createApiAppUpdate(app);
        JSONObject upgrades = new JSONObject(update.getApkUpgrade(new String[] {"com.example.routerhelper"}, 0));
        assertEquals("5", upgrades.getJSONArray("list").getJSONObject(0).getString("versionCode"));
        assertEquals(0, new JSONObject(update.checkVersion()).getInt("hasNewVersion"));
    }

    @Test
    public void aPackageWithoutAVersionNameReportsTheDefaultVersion() {
        // The app's own package info gets a null version name, and refreshPreferences reads it
        // again; both helper classes must then report the same default string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        com.huawei.gateway.app.market.TelphoneInformationManager.refreshPreferences(app);
        assertEquals("V100R001C000B038", com.huawei.gateway.app.market.TelphoneInformationManager.getVersionName(app));
        assertEquals("V100R001C000B038", com.huawei.appsupport.utils.TelphoneInformationManager.getVersionNameTopThree(app));
    }

    @Test
    public void aCallBeforeTheHostNameIsSetIsRefused() {
        // With the host name cleared, the factory must refuse to create the API object.
        AppSupportConstant.setHostName(null);
        try {
            ApiAbilityFactory.createApiAppSearch(app);
            fail();
        } catch (ApiException e) {
            assertEquals(-99, e.getErrorCode());
        }
        // No request reached the market, so the refusal comes before any network use.
        assertTrue(market.calls.isEmpty());
    }
}
