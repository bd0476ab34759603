/*
 * Drives a PullToRefreshListView inside a Robolectric activity with synthetic touch gestures and
 * checks when the refresh listener fires and how tall the loading header ends up. setUp builds a
 * fresh view for each test and records every onRefresh callback in refreshes, so tests assert on
 * that list and on the header height. The helpers run in order: setItems fills the list and idles
 * the main looper so layout is done first. pull then sends a down, a slop-crossing move, a pull
 * move and an up, and idles again so the release has settled before any assertion.
 */
package com.huawei.library.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pull on the list's top opens the header; released far enough it refreshes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private Activity activity;

    private PullToRefreshListView ptr;

    /**
     * Collects the view passed to each onRefresh, in order, so tests can check that the listener
     * fired exactly once and was given ptr.
     */
    private final List<PullToRefreshBase<ListView>> refreshes =
            new ArrayList<PullToRefreshBase<ListView>>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PullToRefreshListView(activity, Robolectric.buildAttributeSet().build());
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes.add(refreshView);
            }
        });
        activity.setContentView(ptr);
    }

    private void setItems(int count) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            items.add("Host " + i);
        }
        ptr.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        // Runs pending main-looper work so the adapter's rows are laid out before a pull checks
        // whether the list is at its top.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int headerHeight() {
        // The tests expect 0 while the header is hidden, and its content size while it is held
        // open for a refresh.
        return ptr.getLoadingLayoutProxy().getHeight();
    }

    private String headerText() {
        return ((TextView) ptr.findViewById(R.id.pull_to_refresh_text)).getText().toString();
    }

    /** Drags down by dy pixels from near the top and lifts. */
    private void pull(int dy) {
        long t = SystemClock.uptimeMillis();
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        // This first move goes one pixel past the touch slop so the gesture counts as a drag; the
        // next move then sets the total distance to dy from the down point.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 5 + slop + 1, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 5 + dy, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 5 + dy, 0));
        // Lets the release animation and any posted refresh callback finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullPullOnListTopRefreshesUntilComplete() {
        setItems(30);
        int full = ptr.getLoadingLayoutProxy().getContentSize();

        // Twice the content size plus 4 pixels, for example 124 px for a 60 px header, is well
        // past the single content-size pull that fails to refresh in
        // shortPullOrScrolledListDoesNotRefresh.
        pull(2 * full + 4);

        assertEquals(List.of(ptr), refreshes);
        assertTrue(ptr.isRefreshing());
        // While refreshing, the header is held open at exactly its content size, however far it
        // was pulled.
        assertEquals(full, headerHeight());
        assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), headerText());

        ptr.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ptr.isRefreshing());
        assertEquals(0, headerHeight());
    }

    @Test
    public void emptyListCanBePulledOverItsEmptyView() {
        TextView empty = new TextView(activity);
        empty.setText("No devices");
        ptr.setEmptyView(empty);
        // With no items the list shows its empty view, and the pull over that view must still
        // start a refresh.
        setItems(0);

        pull(2 * ptr.getLoadingLayoutProxy().getContentSize() + 4);

        assertEquals(1, refreshes.size());
    }

    @Test
    public void shortPullOrScrolledListDoesNotRefresh() {
        setItems(30);
        int full = ptr.getLoadingLayoutProxy().getContentSize();

        // A pull of only the content size is too short: the header springs back to 0 and the
        // listener is not called.
        pull(full);
        assertEquals(0, headerHeight());

        // Selecting row 10 moves the list off its top, so even a pull of three times the content
        // size must not refresh.
        ptr.getRefreshableView().setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        pull(3 * full);

        assertTrue(refreshes.isEmpty());
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void setRefreshingShowsHeaderAndFiresOnce() {
        setItems(3);

        ptr.setRefreshing();
        // A second request while a refresh is already running must not call the listener again.
        ptr.setRefreshing(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, refreshes.size());
        assertEquals(ptr.getLoadingLayoutProxy().getContentSize(), headerHeight());
    }
}
