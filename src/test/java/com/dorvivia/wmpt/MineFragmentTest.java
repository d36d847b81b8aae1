/*
 * Robolectric test of the "mine" tab in MainActivity. It checks the login label and head image
 * before and after logging in, and that tapping the head or each entry starts the expected
 * activity. Started intents are read from the activity's shadow queue, so each check empties that
 * queue before its click.
 */
package com.dorvivia.wmpt;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.AboutActivity;
import com.dorvivia.wmpt.activity.AccountActivity;
import com.dorvivia.wmpt.activity.AddressActivity;
import com.dorvivia.wmpt.activity.CouponActivity;
import com.dorvivia.wmpt.activity.FeedbackActivity;
import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.activity.MessageActivity;
import com.dorvivia.wmpt.activity.SettingsActivity;
import com.dorvivia.wmpt.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends TestBase {

    /**
     * Empties every intent already queued as started, so the intent read after the click comes
     * from that click alone; a leftover intent from an earlier click would otherwise be the one
     * compared. Screens are compared by class name, so each must be launched with an explicit
     * component.
     */
    private static void assertOpens(MainActivity a, View mine, int id, Class<?> screen) {
        while (nextStarted(a) != null) ;
        click(mine, id);
        assertEquals(screen.getName(), nextStarted(a).getComponent().getClassName());
    }

    /** Logged out: login text and default head, opening login; logged in: the phone, the placeholder head without imgUrl, and each entry's screen. */
    @Test
    public void statesAndEntries() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        click(a.getWindow().getDecorView(), R.id.tv_tab_mine);
        // The fragment's root view is found only once the tab click has shown it. The login label
        // and head are looked up once and read again after login, so the fragment must update
        // these same views.
        View mine = RegisterTest.shown(a, MineFragment.class);
        TextView login = (TextView) mine.findViewById(R.id.tv_login);
        ImageView head = (ImageView) mine.findViewById(R.id.iv_head);
        assertEquals("登录/注册", login.getText().toString());
        // getCreatedFromResId gives the resource the drawable was built from, so the head image is
        // checked by resource id.
        assertEquals(R.mipmap.ic_launcher, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertOpens(a, mine, R.id.iv_head, LoginRegisterActivity.class);

        login();
        // Cycles the activity through pause and resume after logging in; the asserts that follow
        // expect the fragment to show the logged-in phone and head by then.
        c.pause().resume();
        assertEquals("13800000000  >", login.getText().toString());
        assertEquals(R.mipmap.img_default, shadowOf(head.getDrawable()).getCreatedFromResId());
        // ids and screens are parallel arrays, where ids[i] must open screens[i], so both must
        // keep the same length and order; once logged in, the login label opens the account
        // screen.
        int[] ids = {R.id.tv_login, R.id.layout_msg, R.id.layout_address, R.id.layout_coupon, R.id.layout_feedback,
                R.id.layout_settings, R.id.layout_about};
        Class<?>[] screens = {AccountActivity.class, MessageActivity.class, AddressActivity.class, CouponActivity.class,
                FeedbackActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertOpens(a, mine, ids[i], screens[i]);
        }
    }
}
