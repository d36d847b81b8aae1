/*
 * Tests the coupon list screen in both its modes. Without a price it only lists coupons. With a
 * price, tapping a coupon either refuses it with a toast or finishes the screen and returns the
 * coupon. The expected row count is derived from the test server's walletCoupon table.
 */
package com.dorvivia.wmpt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.CouponActivity;
import com.dorvivia.wmpt.model.Coupon;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponActivityTest extends TestBase {

    /** Opens the coupons (with the price, if given) and taps the first one once the list has loaded. */
    private static CouponActivity tapFirst(Double price) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class);
        // The price extra is added only when a price is given. A null price opens the screen in
        // plain list mode.
        CouponActivity a = start(CouponActivity.class, price == null ? intent : intent.putExtra("price", price));
        final ListView lv = (ListView) a.findViewById(R.id.lv_coupon);
        waitFor(() -> lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Drains the main looper so the toast, or the finish and its result, is visible to the
        // assertions.
        idle();
        return a;
    }

    private static String s(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Job 20: the list; in pick mode a coupon the price reaches is returned and one it does not reach is refused. */
    @Test
    public void listAndPick() throws Exception {
        login();
        CouponActivity list = tapFirst(null);
        ListView lv = (ListView) list.findViewById(R.id.lv_coupon);
        int unused = 0;
        // Counts user 1's coupons whose used flag is false. The list must show exactly that many
        // rows.
        for (Map<String, Object> c : server.table("walletCoupon")) {
            if (Integer.valueOf(1).equals(c.get("userId")) && Boolean.FALSE.equals(c.get("used"))) unused++;
        }
        assertEquals(unused, lv.getChildCount());
        assertEquals("新人券", s(lv.getChildAt(0), R.id.tv_coupon_name));
        assertEquals("￥3.00", s(lv.getChildAt(0), R.id.tv_value));
        assertEquals("满10.00元可用", s(lv.getChildAt(0), R.id.tv_limit_price));
        // In list mode a tap neither returns nor closes the screen.
        assertFalse(list.isFinishing());

        // 9.99 is just below the 10.00 minimum, so the tap is refused and the screen stays.
        CouponActivity low = tapFirst(9.99);
        assertEquals("订单未满10.00元，不能使用此优惠券", ShadowToast.getTextOfLatestToast());
        assertFalse(low.isFinishing());

        // 10.0 equals the minimum exactly, so the limit check is inclusive.
        CouponActivity enough = tapFirst(10.0);
        assertTrue(enough.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enough).getResultCode());
        Coupon coupon = (Coupon) shadowOf(enough).getResultIntent().getSerializableExtra("coupon");
        assertEquals("新人券", coupon.getCouponName());
        assertTrue(coupon.getWalletCouponId() != null);
    }
}
