package com.dorvivia.wmpt;

import android.support.v4.app.Fragment;

import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.fragment.IndexFragment;
import com.dorvivia.wmpt.fragment.MineFragment;
import com.dorvivia.wmpt.fragment.OrderFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MainActivityTest extends TestBase {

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
        assertTrue(shown(activity, IndexFragment.class) == null);
        click(activity.getWindow().getDecorView(), R.id.tv_tab_mine);
        assertTrue(shown(activity, MineFragment.class) != null);
    }
}
