/*
 * Tests the main screen's tabs. Home is shown on start, and tab clicks show one fragment while
 * hiding the others. After a save and restore, the order tab must hold one out-order list rather
 * than a restored one plus a new one.
 */
package com.dorvivia.wmpt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.fragment.IndexFragment;
import com.dorvivia.wmpt.fragment.MineFragment;
import com.dorvivia.wmpt.fragment.OrderFragment;
import com.dorvivia.wmpt.fragment.OutOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends TestBase {

    /**
     * Returns the first fragment of the type that is added and not hidden, or null. Null slots in
     * the fragment list are skipped.
     */
    private static Fragment shown(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startShowsHomeAndTabsSwitch() throws Exception {
        final MainActivity activity = start(MainActivity.class);
        assertTrue(shown(activity, IndexFragment.class) != null);

        click(activity.getWindow().getDecorView(), R.id.tv_tab_order);
        assertTrue(shown(activity, OrderFragment.class) != null);
        // Switching tabs hides home rather than leaving both visible.
        assertTrue(shown(activity, IndexFragment.class) == null);
        click(activity.getWindow().getDecorView(), R.id.tv_tab_mine);
        assertTrue(shown(activity, MineFragment.class) != null);
    }

    /** A recreated screen's order tab keeps one out-order list, the restored one. */
    @Test
    public void recreatedOrderTabHoldsOneOutOrderList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().getWindow().getDecorView(), R.id.tv_tab_order);
        Bundle state = new Bundle();
        // Saves state through the full teardown order, then builds a new activity from that
        // bundle.
        controller.pause().stop().saveInstanceState(state).destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // Lets the restored fragments and their children attach before counting.
        idle();
        for (Fragment f : restored.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                int out = 0;
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof OutOrderFragment) out++;
                }
                // A count above 1 would mean a fresh list was added beside the restored one. If no
                // OrderFragment is found, the loop asserts nothing.
                assertEquals(1, out);
            }
        }
    }
}
