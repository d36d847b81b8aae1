/*
 * Drives SubmitOrderActivity end to end against the shared server. fill loads a store's products
 * from the server and puts them in the cart, open starts the screen once the default address
 * shows, and pay confirms the address dialog and returns the order row the server stored. The
 * tests then compare the shown prices with what the server charged, follow the hand-offs to
 * CouponActivity and AlipayActivity, and check that refusals leave the cart alone. Each test logs
 * in first, because the server answers the address and order calls only with a session.
 */
package com.dorvivia.wmpt;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.CouponActivity;
import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.activity.SubmitOrderActivity;
import com.dorvivia.wmpt.alipay.AlipayActivity;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Coupon;
import com.dorvivia.wmpt.model.Page;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubmitOrderActivityTest extends TestBase {

    /** Puts counts[i] of the store's i-th product in the cart, as ProductActivity does. */
    private static void fill(String storeId, int... counts) throws Exception {
        final List<Product> products = new ArrayList<>();
        // Products come back in the server's order for the store, and counts[i] goes to the i-th
        // of them. If the store has fewer products than counts, this throws
        // IndexOutOfBoundsException. If it has none, or the call fails, onError leaves the list
        // empty and waitFor times out.
        HttpUtils.postAsync(RuntimeEnvironment.getApplication(), "https://www.shop.example/gjsdk/product/selectByExample",
                new HttpUtils.ResultCallback<ResultData<Page<Product>>>() {
                    public void onError(int statusCode, Throwable error) {
                    }

                    public void onResponse(ResultData<Page<Product>> response) {
                        products.addAll(response.getData().getList());
                    }
                }, new String[]{"storeId", storeId});
        waitFor(() -> !products.isEmpty());
        for (int i = 0; i < counts.length; i++) {
            for (int n = 0; n < counts[i]; n++) ShopcarDao.getInstance(RuntimeEnvironment.getApplication()).add(products.get(i));
        }
    }

    private static String s(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the text from the toast's own view by R.id.toast_text. It throws
        // NullPointerException when no toast has been shown yet or the toast has no such view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Opens SubmitOrderActivity once the default address has loaded. */
    private static SubmitOrderActivity open() throws Exception {
        SubmitOrderActivity a = start(SubmitOrderActivity.class);
        // The address is filled by an asynchronous call, so the screen is not ready for paying
        // until this text appears.
        waitForText((TextView) a.findViewById(R.id.tv_address), "江南大学 北区1栋-302");
        assertEquals("张三", s(a.getWindow().getDecorView(), R.id.tv_name));
        return a;
    }

    /** Taps pay and confirms the address dialog. */
    private static void confirm(SubmitOrderActivity a) {
        click(a.getWindow().getDecorView(), R.id.tv_to_pay);
        ArrayList<View> ok = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the word, ignoring case, and the
        // first match is clicked. With no dialog open, getLatestDialog gives null and this line
        // throws.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    /** Pays with the chosen way and waits until the order is placed. */
    private static Map<String, Object> pay(SubmitOrderActivity a) throws Exception {
        // The server keeps orders from earlier tests, so the new order is found from the table
        // size before the call. Rows are appended, so the new one sits at that index.
        int orders = server.table("order").size();
        confirm(a);
        // Finishing marks success. After it the cart must be empty and exactly one order row must
        // have been added.
        waitFor(a::isFinishing);
        assertEquals("下单成功", toast());
        assertEquals(0, (int) ShopcarDao.getInstance(a).getCount());
        List<Map<String, Object>> all = server.table("order");
        assertEquals(orders + 1, all.size());
        return all.get(orders);
    }

    private static void assertMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Job 13: rows, full-reduce, pick-up or delivery (+2), a coupon from CouponActivity, cash on delivery; the total is what the server charges. */
    @Test
    public void canteenOrderCashOnDelivery() throws Exception {
        login();
        fill("3", 2, 1);
        SubmitOrderActivity a = open();
        View root = a.getWindow().getDecorView();
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.layout_product_list)).getChildCount());
        assertEquals("共3份商品", s(root, R.id.tv_count_main));
        assertEquals("￥42.00", s(root, R.id.tv_total_price));
        // 42.00 is the list price. 40.80 matches the server's sum of price × discount × count.
        // Past the 30 threshold, 3 comes off, leaving 37.80 at the bottom.
        assertEquals("￥40.80", s(root, R.id.tv_total_price_after));
        assertEquals("满30减3元", s(root.findViewById(R.id.layout_full_reduce_list), R.id.tv_detail));
        assertEquals("￥37.80", s(root, R.id.tv_price_bottom));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_get_way).getVisibility());
        // Delivery adds 2 (37.80 → 39.80) and pick-up takes it back off. The last click leaves
        // delivery chosen for the coupon step.
        click(root, R.id.layout_song);
        assertEquals("￥39.80", s(root, R.id.tv_price_bottom));
        click(root, R.id.layout_ziti);
        assertEquals("￥37.80", s(root, R.id.tv_price_bottom));
        click(root, R.id.layout_song);

        click(root, R.id.layout_select_coupon);
        Intent pick = nextStarted(a);
        // The coupon screen gets 37.80, the price after full-reduce but without the delivery fee,
        // even though delivery is chosen.
        assertEquals(37.8, pick.getDoubleExtra("price", 0), 0.001);
        CouponActivity coupons = start(CouponActivity.class, pick);
        final ListView lv = (ListView) coupons.findViewById(R.id.lv_coupon);
        waitFor(() -> lv.getChildCount() == 2);
        // Picks the second coupon (position and id 1). The asserts below show it takes 8 off.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent result = shadowOf(coupons).getResultIntent();
        // Feeds the picker's result back to the order screen, as if CouponActivity had answered
        // the pick intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("满30减8  -8.0", s(root, R.id.tv_coupon_hint));
        // 37.80 − 8 + 2 = 31.80, and pick-up gives 29.80. The coupon comes off before the fee, as
        // on the server: 40.80 − 3 − 8 + 2 = 31.80.
        assertEquals("￥31.80", s(root, R.id.tv_price_bottom));
        click(root, R.id.layout_ziti);
        assertEquals("￥29.80", s(root, R.id.tv_price_bottom));
        click(root, R.id.layout_song);
        assertEquals("￥31.80", s(root, R.id.tv_price_bottom));

        click(root, R.id.layout_daofu);
        Map<String, Object> order = pay(a);
        assertMain(nextStarted(a));
        // payWay 0 is cash on delivery, and getWay 2 is the delivery chosen last. The price check
        // shows the server's total equals the 31.80 on screen.
        assertEquals(2, order.get("type"));
        assertEquals(0, order.get("payWay"));
        assertEquals(2, order.get("getWay"));
        assertEquals(31.8, (Double) order.get("price"), 0.001);
        assertEquals(((Coupon) result.getSerializableExtra("coupon")).getWalletCouponId().longValue(),
                ((Number) order.get("walletCouponId")).longValue());
    }

    /** A store past its full-reduce threshold does not end the checks: a later store without cash on delivery turns it off. */
    @Test
    public void laterStoreWithoutCashAfterFullReduce() throws Exception {
        login();
        // The cart holds four units of store 1's first product, then one unit of store 2's first
        // product, added in that order.
        fill("1", 4);
        fill("2", 1);
        SubmitOrderActivity a = open();
        View root = a.getWindow().getDecorView();
        assertEquals("￥33.00", s(root, R.id.tv_price_bottom));
        click(root, R.id.layout_daofu);
        assertEquals("只支持线上付款", toast());
    }

    /** Job 14: an Alipay order opens AlipayActivity, which reports the stand-in's unpaid answer; the back key and the arrow go home. */
    @Test
    public void alipayOrderReportsUnpaid() throws Exception {
        login();
        fill("1", 1);
        SubmitOrderActivity a = open();
        View root = a.getWindow().getDecorView();
        // The server asks for a getWay only on type-2 orders, and the choice is hidden for this
        // store.
        assertEquals(View.GONE, root.findViewById(R.id.layout_get_way).getVisibility());
        click(root, R.id.layout_alipay);
        Map<String, Object> order = pay(a);
        // A non-cash order is stored unpaid (status 0), and AlipayActivity then tries to pay it.
        assertEquals(0, order.get("orderStatus"));
        Intent next = nextStarted(a);
        assertEquals(AlipayActivity.class.getName(), next.getComponent().getClassName());

        AlipayActivity alipay = start(AlipayActivity.class, next);
        root = alipay.getWindow().getDecorView();
        assertEquals(order.get("orderNumber"), s(root, R.id.tv_order_number));
        assertEquals("￥6.50", s(root, R.id.tv_price));
        // PayTask in this build answers 6001 to every call, so paying always fails. The pay button
        // is expected to stay enabled for another try.
        click(root, R.id.tv_pay);
        waitForToast("支付失败");
        assertEquals("支付失败", s(root, R.id.tv_pay_result));
        assertTrue(root.findViewById(R.id.tv_pay).isEnabled());
        // Both down and up are sent so the activity sees a full back press. It must then open
        // MainActivity with CLEAR_TOP and finish.
        alipay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alipay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertMain(nextStarted(alipay));
        assertTrue(alipay.isFinishing());
        // The view still exists after finishing, so the top-bar arrow can be tested too. It must
        // queue a second home intent.
        click(root, R.id.topbar_left);
        assertMain(nextStarted(alipay));
    }

    /** Refusals: no pay way; cash on delivery at an online-only store; the server's refusal keeps the cart and the screen. */
    @Test
    public void refusedOrderKeepsCart() throws Exception {
        login();
        fill("4", 1);
        SubmitOrderActivity a = open();
        View root = a.getWindow().getDecorView();
        // No pay way has been chosen yet, so the screen refuses before any dialog.
        click(root, R.id.tv_to_pay);
        assertEquals("请选择付款方式", toast());
        click(root, R.id.layout_daofu);
        assertEquals("只支持线上付款", toast());
        // After cash on delivery is refused, WeChat pay is chosen so that the order reaches the
        // server.
        click(root, R.id.layout_weixinpay);
        int orders = server.table("order").size();
        confirm(a);
        // Store 4 does not match the default address's school, so the server refuses with the
        // store's name. toast() can be polled here without a null only because two toasts were
        // already shown.
        waitFor(() -> "仙林超市不配送到该地址".equals(toast()));
        assertFalse(a.isFinishing());
        // A refusal must leave the screen open, hide the progress view, keep the one cart unit and
        // add no order row.
        assertEquals(View.GONE, root.findViewById(R.id.layout_progress).getVisibility());
        assertEquals(1, (int) ShopcarDao.getInstance(a).getCount());
        assertEquals(orders, server.table("order").size());
    }
}
