/*
 * Tests school switching. Tapping the school name on home launches the location screen, picking
 * the second school toasts and closes it, and home shows the new name once it resumes.
 */
package com.dorvivia.wmpt;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.LocationActivity;
import com.dorvivia.wmpt.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationActivityTest extends TestBase {

    /** The school name opens LocationActivity; a tapped school becomes the chosen one shown on home. */
    @Test
    public void chosenSchoolShowsOnHome() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView school = (TextView) home.get().findViewById(R.id.tv_school);
        school.performClick();
        // Takes the launched intent so the location screen starts exactly as home requested.
        Intent intent = nextStarted(home.get());
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        // Home is paused as it would be behind the new screen. Resuming it later is when the new
        // choice is expected to show.
        home.pause();

        LocationActivity activity = start(LocationActivity.class, intent);
        ListView list = (ListView) activity.findViewById(R.id.lv_school_list);
        // Waits for the adapter to hold both schools before tapping position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        assertEquals("已切换至：南京大学", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        home.resume();
        idle();
        // The stored TextView is checked after resume and idle, with no new lookup.
        assertEquals("南京大学", school.getText());
    }
}
