/*
 * Robolectric tests of the outside-order lists under the orders tab. Orders are placed through the
 * local test server or taken from its seeded order table. Each status tab's pager page is then
 * checked: it must list exactly its own orders, load a second page, report a failed refresh, and
 * empty itself when a refresh returns nothing. The helpers are static and package-visible, and
 * pagesFailsAndEmpties takes the kind, tab and server filter as parameters.
 */
package com.dorvivia.wmpt;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.activity.OrderDetailActivity;
import com.dorvivia.wmpt.fragment.CanteenOrderFragment;
import com.dorvivia.wmpt.fragment.OrderFragment;
import com.dorvivia.wmpt.fragment.OutOrderFragment;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OutOrderFragmentTest extends TestBase {

    /** Places an order (an OrderVO as JSON) for the logged-in user through the server. */
    static OrderVO place(String json) throws Exception {
        // Set only by onResponse; an error leaves it null, so waitFor keeps polling until a
        // response with data arrives.
        final OrderVO[] order = new OrderVO[1];
        HttpUtils.postAsync(RuntimeEnvironment.getApplication(), "https://www.shop.example/gjsdk/order/insertAndroid",
                new HttpUtils.ResultCallback<ResultData<OrderVO>>() {
                    public void onError(int statusCode, Throwable error) {
                    }

                    public void onResponse(ResultData<OrderVO> response) {
                        order[0] = response.getData();
                    }
                }, new String[]{"dataJson", json});
        waitFor(() -> order[0] != null);
        return order[0];
    }

    /**
     * Linear scan of the server's order table. Ids are compared through Number.longValue, so an
     * Integer or a Long id both match. Returns null when no row has the id, and the callers' get
     * would then throw a NullPointerException.
     */
    static Map<String, Object> seedOrder(long id) {
        for (Map<String, Object> o : server.table("order")) {
            if (((Number) o.get("id")).longValue() == id) return o;
        }
        return null;
    }

    /** The orders tab's child fragment of the type, reached from MainActivity. */
    static Fragment orderTab(MainActivity activity, Class<?> type) {
        // Searches only one level deep: the children of an OrderFragment in the activity's own
        // manager. Returns the first child of the type, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c)) return c;
                }
            }
        }
        return null;
    }

    /** The list on the pager's current page, once the page is made. */
    static ListView shownList(View root) throws Exception {
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_list);
        // Takes the fragment for the pager's current position from its adapter, then waits for its
        // view to exist before looking up the list.
        final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitFor(() -> page.getView() != null);
        return (ListView) page.getView().findViewById(R.id.order_list_base_list);
    }

    /** Index of the list row whose number view (id) shows the text, or -1. */
    static int row(ListView list, int id, String text) {
        // Checks only the children currently laid out, not every adapter item, so an order
        // scrolled off screen reads as -1. Rows without the id view, such as tail rows, are
        // skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(id);
            if (tv != null && text.equals(tv.getText().toString())) return i;
        }
        return -1;
    }

    /** Job 16: each status tab lists only its orders; check-more opens the order's detail. */
    @Test
    public void tabsListOrdersByStatusAndCheckMoreOpensDetail() throws Exception {
        login();
        // The shared product part also closes the JSON object, so each place call only prepends
        // addressId and payWay.
        String product = "\"orderProductVOs\":[{\"productId\":4,\"storeId\":1,\"productCount\":1}]}";
        // numbers[i] is the order expected on tabs[i]: the payWay 0 order on the first tab, the
        // payWay 2 order on the unpaid tab, seeded order 1004 on the finished tab and 1006 on the
        // cancelled tab.
        String[] numbers = {place("{\"addressId\":1,\"payWay\":0," + product).getOrderNumber(),
                place("{\"addressId\":1,\"payWay\":2," + product).getOrderNumber(),
                (String) seedOrder(1004).get("orderNumber"), (String) seedOrder(1006).get("orderNumber")};
        MainActivity activity = start(MainActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_tab_order);
        View out = orderTab(activity, OutOrderFragment.class).getView();
        int[] tabs = {R.id.tv_yixiadan, R.id.tv_daifukuan, R.id.tv_finish, R.id.tv_cancel};
        for (int i = 0; i < 4; i++) {
            click(out, tabs[i]);
            final ListView list = shownList(out);
            final String number = numbers[i];
            waitFor(() -> row(list, R.id.tv_order_number, number) >= 0);
            // An order's tail view sits directly after its header row, hence the +1.
            View tail = list.getChildAt(row(list, R.id.tv_order_number, number) + 1);
            // The pay button is visible only on the unpaid tab, index 1.
            assertEquals(i == 1, tail.findViewById(R.id.tv_goto_pay).getVisibility() == View.VISIBLE);
            // Each order must appear on its own tab and on none of the other three.
            for (int j = 0; j < 4; j++) {
                assertEquals(j == i, row(list, R.id.tv_order_number, numbers[j]) >= 0);
            }
        }

        click(out, R.id.tv_finish);
        ListView list = shownList(out);
        View tail = list.getChildAt(row(list, R.id.tv_order_number, numbers[2]) + 1);
        assertEquals("￥17.0", ((TextView) tail.findViewById(R.id.tv_order_all_prices)).getText().toString());
        tail.findViewById(R.id.tv_check_more).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Starts the detail screen with the very intent the list produced, so its extras decide
        // what is shown.
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
        assertEquals(numbers[2], text(detail, R.id.tv_order_id));
        assertEquals("小明超市", text(detail, R.id.tv_store_name));
        assertEquals("共 5 份商品", text(detail, R.id.tv_order_product_count));
        assertEquals("合计 : ￥22.00", text(detail, R.id.tv_order_all_prices));
        assertEquals("货到付款", text(detail, R.id.tv_pay_way));
        // For this finished order, all three progress labels checked must be drawn in the main
        // color.
        int main = detail.getResources().getColor(R.color.main);
        for (int id : new int[]{R.id.tv_yixiadan, R.id.tv_yijiedan, R.id.tv_finish}) {
            assertEquals(main, ((TextView) detail.findViewById(id)).getCurrentTextColor());
        }
    }

    /** More unpaid orders than a page: see pagesFailsAndEmpties. */
    @Test
    public void unpaidListPagesFailsAndEmpties() throws Exception {
        // Arguments: the outside-order kind button, its fragment type, the unpaid tab, an order
        // with payWay 2, and the server filter type 1, status 0, used to count these orders and
        // later hide them.
        pagesFailsAndEmpties(R.id.tv_out_order, OutOrderFragment.class, R.id.tv_daifukuan, "{\"addressId\":1,\"payWay\":2,\"orderProductVOs\":[{\"productId\":4,\"storeId\":1,\"productCount\":1}]}", 1, 0);
    }

    /**
     * Places 16 orders (json) for the logged-in user, then opens the orders tab, its kind and the kind's tab: a scroll to the end of the first page loads the next; a failed
     * refresh hides the progress and says so; a refresh with the type and status's orders gone empties the list.
     */
    static void pagesFailsAndEmpties(int kind, Class<?> kindType, int tab, String json, int type, int status) throws Exception {
        login();
        // mine counts every order of user 1 with this type and status, seeded rows included, so it
        // can exceed the 16 just placed.
        for (int i = 0; i < 16; i++) place(json);
        int mine = 0;
        for (Map<String, Object> o : server.table("order")) {
            if (match(o, type, status)) mine++;
        }
        MainActivity activity = start(MainActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_tab_order);
        click(activity.getWindow().getDecorView(), kind);
        View tabs = orderTab(activity, kindType).getView();
        click(tabs, tab);
        final ListView list = shownList(tabs);
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.vp_list);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The first page holds 15 orders. The last row is then selected, and the scroll listener
        // is fired by hand with an idle state to trigger loading the next page.
        waitFor(() -> orders(list) == 15);
        list.setSelection(list.getCount() - 1);
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The list should grow to all matching orders, capped at two pages of 15: with 18 matches
        // it shows 18, with 40 it shows 30.
        final int shown = Math.min(mine, 30);
        waitFor(() -> orders(list) == shown);

        int toasts = ShadowToast.shownToastCount();
        // Loopback port 1 refuses connections, so this refresh fails. The finally block restores
        // the server address so later requests and tests reach it again.
        System.setProperty("wmpt.server", "http://127.0.0.1:1");
        try {
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        } finally {
            System.setProperty("wmpt.server", server.baseUrl());
        }
        // A failed refresh must toast "error" and hide the page's progress view.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.getView().findViewById(R.id.progress).getVisibility());

        // Setting userId to 0 takes every counted order away from user 1, so the next refresh gets
        // none and the list must drop all of its rows.
        for (Map<String, Object> o : server.table("order")) {
            if (match(o, type, status)) o.put("userId", 0);
        }
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 0 && list.getChildCount() == 0);
    }

    private static boolean match(Map<String, Object> order, int type, int status) {
        return ((Number) order.get("userId")).intValue() == 1 && ((Number) order.get("type")).intValue() == type
                && ((Number) order.get("orderStatus")).intValue() == status;
    }

    /** The orders a list shows, by their group rows. */
    private static int orders(ListView list) {
        // Counts adapter items that are OrderVO, one per order, skipping the tail items; a missing
        // adapter yields 0.
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof OrderVO) n++;
        }
        return n;
    }

    /** Logged out, nothing loads and one page of each order kind says so. */
    @Test
    public void loggedOutListsSayNotLoggedInOnce() throws Exception {
        MainActivity activity = start(MainActivity.class);
        View root = activity.getWindow().getDecorView();
        // Baseline toast count, since toasts from earlier steps stay counted; opening each kind's
        // list must add exactly one.
        int toasts = ShadowToast.shownToastCount();
        click(root, R.id.tv_tab_order);
        ListView list = shownList(orderTab(activity, OutOrderFragment.class).getView());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("未登录", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
        click(root, R.id.tv_canteen_order);
        shownList(orderTab(activity, CanteenOrderFragment.class).getView());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // The outside list is still empty after both kinds have loaded.
        assertEquals(0, list.getCount());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
