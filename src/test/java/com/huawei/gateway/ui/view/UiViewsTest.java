/*
 * Exercises CustomAlertDialog and WheelView inside a bare Activity built before each test. The
 * dialog tests send every button or item callback through the shared record listener, which stores
 * its which value in clicks. They then check whether the dialog is still showing. The wheel tests
 * lay a WheelView out as the activity's content, drive it with synthetic touch events through drag
 * or direct dispatch, and read either the current item or the internal mOffset.
 */
package com.huawei.gateway.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.rumate.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The dialogs' close rules and the wheel's pick, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiViewsTest {

    /**
     * A plain Activity, rebuilt before each test, hosts the dialogs and wheels.
     */
    private Activity activity;

    /**
     * The which value of every listener call, in call order.
     */
    private final List<Integer> clicks = new ArrayList<Integer>();

    private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonClickCallsListenerThenCloses() {
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity).setTitle("Title")
                .setMessage("Download?").setView(new TextView(activity))
                .setPositiveButton("OK", record).show();

        // With no negative button set, the cancel button is hidden while the message and custom
        // view panels show.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancle).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.contentPanel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.customPanel).getVisibility());
        dialog.findViewById(R.id.button_ok).performClick();

        // OK reports BUTTON_POSITIVE once, and the dialog then dismisses itself.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clickButNotCloseLeavesDialogOpen() {
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity).setMessage("Reboot?")
                .setNegativeButton("Cancel", record).create();
        // With this flag on, pressing a button calls the listener but leaves the dialog up.
        dialog.setClickButNotCloseEnable(true);
        dialog.show();

        dialog.findViewById(R.id.button_cancle).performClick();

        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void singleChoiceMarksCheckedItemAndStaysOpen() {
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity)
                .setSingleChoiceItems(new String[] {"WEP", "WPA", "WPA2"}, 1, record).show();
        // The choice list is the first child of the custom frame.
        ListView list = (ListView) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals(1, list.getCheckedItemPosition());

        // Position 2 reaches the listener as which, and the check moves from item 1 to item 2
        // without closing the dialog.
        list.performItemClick(null, 2, 2);

        assertEquals(List.of(2), clicks);
        assertEquals(2, list.getCheckedItemPosition());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void dragPicksItemAndCyclicWheelWraps() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            // The hours 00 to 23 as two-digit strings.
            hours[i] = String.format("%02d", i);
        }
        WheelView wheel = new WheelView(activity, null);
        wheel.setAdapter(new ArrayWheelAdapter<String>(hours));
        wheel.setCyclic(true);
        wheel.setCurrentItem(8);
        activity.setContentView(wheel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        // The test treats the laid-out height as five rows, so row is one item's height in pixels.
        int row = wheel.getHeight() / 5;

        // Moving the items up 2.3 rows from 08 lands on 10, because the leftover 0.3 of a row is
        // dropped.
        drag(wheel, 2.3f * row);
        assertEquals(10, wheel.getCurrentItem());

        wheel.setCurrentItem(0);
        // From 00, moving down 0.8 of a row rounds to one item back, and the cyclic wheel wraps to
        // 23.
        drag(wheel, -0.8f * row);
        assertEquals(23, wheel.getCurrentItem());
    }

    @Test
    public void aShorterAdapterAndATouchDuringAFlingKeepTheWheelInPlace() {
        String[] days = new String[31];
        for (int i = 0; i < 31; i++) {
            days[i] = String.valueOf(i + 1);
        }
        WheelView wheel = new WheelView(activity, null);
        wheel.setAdapter(new ArrayWheelAdapter<String>(days));
        wheel.setCurrentItem(30);
        wheel.setAdapter(new ArrayWheelAdapter<String>(Arrays.copyOf(days, 30)));
        // Index 30 was day 31. The 30-item adapter has no index 30, so the wheel moves to its last
        // index, 29.
        assertEquals(29, wheel.getCurrentItem());

        wheel.setCyclic(true);
        activity.setContentView(wheel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        // An upward flick of 75 pixels within 20 ms leaves the wheel flinging with a nonzero
        // mOffset.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - 37, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - 75, 0));
        // the finger comes down again before the fling's first step: it stops the wheel where it is
        int offset = ReflectionHelpers.getField(wheel, "mOffset");
        assertTrue(offset != 0);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Half a second of main-looper time passes after the new touch, and mOffset still holds
        // the value it had when the finger came down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(offset, (int) ReflectionHelpers.getField(wheel, "mOffset"));
    }

    /** A slow drag moving the items up by dy pixels; it stops before lifting, so no fling. */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // An upward drag (dy > 0) starts dy below the centre and so ends at the centre. A downward
        // drag starts at the centre.
        float y = view.getHeight() / 2f + Math.max(dy, 0);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The move is split into two steps over 200 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y - dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        // The finger holds at the same y from 200 ms to 1200 ms, then lifts 100 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 10, y - dy, 0));
        // One second of looper time lets the wheel settle on an item before the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
