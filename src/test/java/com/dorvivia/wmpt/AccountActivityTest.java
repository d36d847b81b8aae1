/*
 * Drives AccountActivity for a logged-in user. It checks the phone and sex shown, picks the other
 * sex in the dialog, and confirms the change reached the test server's user row, the cached user
 * and the screen. It then logs out, checks the cache, AppConst.uid and that the activity finishes,
 * and checks that a coupon screen opened afterward shows the expected toast and no rows.
 */
package com.dorvivia.wmpt;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.AccountActivity;
import com.dorvivia.wmpt.activity.CouponActivity;
import com.dorvivia.wmpt.utils.UserInfoCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountActivityTest extends TestBase {

    /** The sex chosen in EditSexDialog goes to the server, the saved user and the text; logout forgets the user and the session. */
    @Test
    public void editSexAndLogout() throws Exception {
        login();
        AccountActivity a = start(AccountActivity.class);
        View root = a.getWindow().getDecorView();
        TextView sex = (TextView) a.findViewById(R.id.tv_sex);
        assertEquals("13800000000", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("男", sex.getText().toString());
        click(root, R.id.layout_sex);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sex2).performClick();
        dialog.findViewById(R.id.tv_finish).performClick();
        assertFalse(dialog.isShowing());
        // The label is waited for instead of read at once, because it can change only after the
        // update request has completed.
        waitForText(sex, "女");
        // The second option is stored as the number 2 in the server's user row for this phone.
        assertEquals(2, RegisterTest.user("13800000000").get("sex"));
        assertEquals(2, UserInfoCache.getUser().getSex().intValue());

        click(root, R.id.tv_logout);
        assertNull(UserInfoCache.getUser());
        assertEquals(0, AppConst.uid);
        assertTrue(a.isFinishing());
        // Opened after logout to show that the session is gone: the coupon list must stay empty.
        CouponActivity coupons = start(CouponActivity.class);
        waitForToast("请先登录");
        assertEquals(0, ((ListView) coupons.findViewById(R.id.lv_coupon)).getChildCount());
    }
}
