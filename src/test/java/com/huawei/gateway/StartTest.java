/*
 * Runs the app's first start under Robolectric: it resolves the launcher activity, pages through
 * the guide, skips the companion page, and reaches home. There it waits for home to log in to the
 * router. A second test checks that a later launch skips the guide. launch, next and screenshot
 * are public static helpers used by other tests to start the app, to build the activity that one
 * started, and to save a PNG of a screen.
 */
package com.huawei.gateway;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.huawei.TestHost;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.guide.GuideActivity;
import com.huawei.gateway.home.GuideHilinkActivity;
import com.huawei.gateway.home.HomeActivityNew;
import com.huawei.rumate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher's activity, the guide pages, the companion-app page, then home,
 * which finds the router stand-in and logs in. Saves a screenshot of each screen under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /** Launches what the manifest names as MAIN/LAUNCHER, as the phone's launcher does. */
    public static Activity launch() throws Exception {
        // Restricted to this app's package, so the only match can be its own MAIN/LAUNCHER
        // activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity is required; if there were none or several, the start
        // would be ambiguous.
        assertEquals(1, found.size());
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(start, main).setup().get();
    }

    /** Builds the activity that the given one started last. */
    public static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so successive calls follow
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped as AssertionError so callers need not declare the checked exception; a class
            // named in an intent but not found is a test failure.
            throw new AssertionError(e);
        }
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and drawing finish, so the picture shows the settled
        // screen.
        TestHost.idle();
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height. A view that has not been measured
        // would report 0, so each side is kept at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory. mkdirs just returns false when the directory
        // already exists, which is fine.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startsThroughTheGuideToHomeAndLogsIn() throws Exception {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.pager);
        // The guide has three pages. Each is shown without a smooth scroll, so the screenshot
        // shows the page itself and not a transition.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            screenshot(guide, "1-guide-" + (page + 1));
        }
        guide.findViewById(R.id.enter_rumate).performClick();

        Activity hilink = next(guide);
        assertTrue(hilink instanceof GuideHilinkActivity);
        screenshot(hilink, "2-companion");
        hilink.findViewById(R.id.skip_hilink).performClick();

        Activity home = next(hilink);
        assertTrue(home instanceof HomeActivityNew);
        // home searches for the router a second after it is set up
        TestHost.advance(Duration.ofSeconds(1));
        // Home's router search ends in a successful user_login POST, recorded by the router as
        // "POST /api/system/user_login 200".
        TestHost.waitFor(() -> router.requests.stream().anyMatch(r -> r.startsWith("POST /api/system/user_login 200")));
        // Login is complete only when DeviceManager holds a bound device marked as logged in.
        TestHost.waitFor(() -> DeviceManager.getInstance().getBindDevice() != null
                && DeviceManager.getInstance().getBindDevice().isHasLogin());
        screenshot(home, "3-home");
    }

    @Test
    public void laterStartsGoStraightToTheCompanionPage() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof GuideActivity);
        // The second launch finishes at once, and the activity it started is the companion page,
        // so the guide is not shown again.
        Activity second = launch();
        assertTrue(second.isFinishing());
        assertTrue(next(second) instanceof GuideHilinkActivity);
    }
}
