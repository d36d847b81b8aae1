/*
 * Robolectric tests of ProductActivity against the local test server. They cover the product list
 * for a category or the recommended set, with its search and its store, sort and category filters.
 * They also cover the cart bar, driven by the list's plus and minus buttons and by the detail
 * dialog. Rows are read by building them from the adapter, and list contents are compared as an
 * ordered list of names.
 */
package com.dorvivia.wmpt;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.ProductActivity;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.ProductTypeLevel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProductActivityTest extends TestBase {
    /**
     * a and lv point at the activity most recently started by open; each call to open replaces
     * both.
     */
    private ProductActivity a;
    private ListView lv;

    private void open(String extra, Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra(extra, value);
        a = start(ProductActivity.class, intent);
        lv = (ListView) a.findViewById(R.id.lv_product_list);
    }

    private View row(int i) {
        // Asks the adapter for row i with no view to reuse, so rows outside the visible area can
        // be read as well.
        return lv.getAdapter().getView(i, null, lv);
    }

    private void waitNames(String... names) throws Exception {
        // Passes only when the shown names equal the expected ones in order and count, duplicates
        // included; a null adapter gives an empty list.
        waitFor(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                shown.add(text(row(i), R.id.tv_name));
            }
            return shown.equals(Arrays.asList(names));
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the
        // string; returns the first match, or null.
        return found.isEmpty() ? null : found.get(0);
    }

    private void pick(int button, int list, String item) throws Exception {
        // Opens the filter's dropdown and waits for the item to appear before clicking it, since
        // the list may fill after the click.
        click(a.getWindow().getDecorView(), button);
        View items = a.findViewById(list);
        waitFor(() -> byText(items, item) != null);
        byText(items, item).performClick();
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    private void assertBar(String count, String price) {
        // Runs pending main-looper work first, so the bar shows the latest cart change.
        idle();
        assertEquals(count, text(a.getWindow().getDecorView(), R.id.tv_shopcar_count));
        assertEquals(price, text(a.getWindow().getDecorView(), R.id.tv_shopcar_price));
    }

    /** A category's list: search (a newer search drops the older one's answer), then filters by store, sort and category; the recommended list with an out-of-hours product. */
    @Test
    public void listSearchFiltersAndRecommend() throws Exception {
        ProductTypeLevel type = new ProductTypeLevel();
        type.setId(1L);
        type.setName("超市");
        open("type", type);
        waitNames("乐事薯片", "奥利奥", "可口可乐", "农夫山泉", "可口可乐", "上好佳");
        click(a.getWindow().getDecorView(), R.id.topbar_right_img);
        ((EditText) a.findViewById(R.id.edt_search)).setText("薯片");
        a.findViewById(R.id.tv_search).performClick();
        // The pause lets the first search be under way when the second one starts; only the second
        // search's results may end up shown.
        Thread.sleep(300);
        ((EditText) a.findViewById(R.id.edt_search)).setText("可乐");
        click(a.getWindow().getDecorView(), R.id.tv_search);
        waitNames("可口可乐", "可口可乐");
        // The right top text leaves search, and the full category list must come back.
        click(a.getWindow().getDecorView(), R.id.topbar_right_text);
        waitNames("乐事薯片", "奥利奥", "可口可乐", "农夫山泉", "可口可乐", "上好佳");
        pick(R.id.btn_shop, R.id.lv_shop_list, "仙林超市");
        waitNames("可口可乐", "上好佳");
        pick(R.id.btn_sort, R.id.lv_sort_list, "价格最高");
        waitNames("上好佳", "可口可乐");
        pick(R.id.btn_classify, R.id.lv_classify_list, "饮料");
        waitNames("可口可乐");

        open("recommend", 1);
        waitNames("乐事薯片", "可口可乐", "红富士苹果", "红烧肉盖饭", "可口可乐");
        // The recommended list hides layout0. Row 2, a product outside its hours, shows the
        // time-out label instead of the plus and minus controls.
        assertEquals(View.GONE, a.findViewById(R.id.layout0).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.tv_time_out).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.layout_handle).getVisibility());

        // With the server unreachable, the test only requires the refresh spinner to stop after
        // the failed load; the finally block restores the address.
        System.setProperty("wmpt.server", "http://127.0.0.1:1");
        try {
            open("recommend", 1);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh_layout);
            waitFor(() -> !refresh.isRefreshing());
        } finally {
            System.setProperty("wmpt.server", server.baseUrl());
        }
    }

    /** Cart on the product screen: limit, store-type lock, bar totals, clearing, the detail dialog's plus and minus; a product without a discount is full price. */
    @Test
    public void cartLimitLockTotalsClearAndDetailDialog() throws Exception {
        Map<String, Object> chips = server.table("product").get(0);
        // With no discount, the product must enter the cart at a discount of 1.0, which is full
        // price. The finally block puts 1.0 back in the server table for the later steps.
        chips.put("discount", null);
        try {
            open("recommend", 1);
            waitNames("乐事薯片", "可口可乐", "红富士苹果", "红烧肉盖饭", "可口可乐");
            click(row(0), R.id.iv_add);
            assertBar("1", "￥6.50");
            assertEquals(1.0, ShopcarDao.getInstance(a).listOrderByStore().get(0).getDiscount(), 0);
            // Removes the product again so the cart is empty before the meal is added, keeping the
            // store-type lock out of the way.
            click(row(0), R.id.iv_subtract);
        } finally {
            chips.put("discount", 1.0);
        }
        View meal = row(3);
        // Four adds against a limit of 3: the fourth is refused with a toast and the bar stays at
        // 3 for ￥45.00, which is ￥15.00 each. One subtract then leaves 2 for ￥30.00.
        for (int i = 0; i < 4; i++) {
            click(meal, R.id.iv_add);
        }
        assertEquals("限购3份", toast());
        assertBar("3", "￥45.00");
        // With the meal in the cart, adding the first product is refused by the store-type lock.
        click(row(0), R.id.iv_add);
        assertEquals("普通商品与食堂商品不能同时下单", toast());
        click(meal, R.id.iv_subtract);
        assertBar("2", "￥30.00");

        click(a.getWindow().getDecorView(), R.id.tv_shopcar_detail_clear);
        // Confirms the clear dialog by its button text; afterwards the cart table must be empty
        // and the bar hidden.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        idle();
        assertEquals(0, ShopcarDao.getInstance(a).getCount().intValue());
        assertEquals(View.GONE, a.findViewById(R.id.layout_shopcar_bottom).getVisibility());

        shadowOf(lv).performItemClick(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        // Add, add and subtract in the detail dialog leave 1, which must match a bar of 1 at
        // ￥6.50.
        click(detail.getWindow().getDecorView(), R.id.iv_add_detail);
        click(detail.getWindow().getDecorView(), R.id.iv_add_detail);
        click(detail.getWindow().getDecorView(), R.id.iv_subtract_detail);
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.tv_count_detail));
        assertBar("1", "￥6.50");
    }
}
