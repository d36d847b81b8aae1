/*
 * Drives ShopcarActivity against a cart filled straight through ShopcarDao and checks what the
 * store rows and the bottom bar show. put builds a product with a fresh Store of the given type
 * and adds it count times, and text reads a TextView under any root view. The first test covers
 * grouping by store, plus, minus and checkout while logged out. The second puts two type-2 stores
 * in one cart and expects checkout to be held back until only one store is left.
 */
package com.dorvivia.wmpt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.activity.ShopcarActivity;
import com.dorvivia.wmpt.activity.SubmitOrderActivity;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ShopcarActivityTest extends TestBase {

    private static void put(long id, String name, double price, long storeId, String storeName, int type, int count) {
        Product p = new Product();
        p.setId(id);
        p.setProductName(name);
        p.setPrice(price);
        p.setStoreId(storeId);
        p.setStoreName(storeName);
        p.setStore(new Store());
        p.getStore().setType(type);
        // Each add is one unit. A product added twice is expected to show as one line with count
        // 2, since store 1 below holds three units but only two lines.
        for (int i = 0; i < count; i++) {
            ShopcarDao.getInstance(RuntimeEnvironment.getApplication()).add(p);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Products of one store share a row; plus and minus change the totals; minus to 0 drops the row; checkout asks a logged-out user to log in. */
    @Test
    public void rowsByStorePlusMinusAndCheckout() throws Exception {
        put(10, "上好佳", 5.0, 4, "仙林超市", 1, 1);
        put(1, "乐事薯片", 6.5, 1, "小明超市", 1, 1);
        put(3, "可口可乐", 3.0, 1, "小明超市", 1, 2);
        ShopcarActivity a = start(ShopcarActivity.class);
        // tv_count and tv_price are looked up under the parent of the pay button, so the tests
        // rely on all three sitting inside that one bar.
        View bar = (View) a.findViewById(R.id.tv_to_pay).getParent();
        ListView lv = (ListView) a.findViewById(R.id.lv_product_list);
        assertEquals(2, lv.getAdapter().getCount());
        // The tests expect rows in the order the stores were first added, so store 4 comes before
        // store 1. getView with a null convert view builds a fresh row, and the clicks below act
        // on that row.
        View xianlin = lv.getAdapter().getView(0, null, lv), xiaoming = lv.getAdapter().getView(1, null, lv);
        assertEquals("所属商家：仙林超市", text(xianlin, R.id.tv_store_name));
        assertEquals("所属商家：小明超市", text(xiaoming, R.id.tv_store_name));
        assertEquals(2, ((ViewGroup) xiaoming.findViewById(R.id.layout_product_list)).getChildCount());
        // Worked totals: 1 × 5.0 + 1 × 6.5 + 2 × 3.0 = 17.50, over 1 + 1 + 2 = 4 units.
        assertEquals("4", text(bar, R.id.tv_count));
        assertEquals("￥17.50", text(bar, R.id.tv_price));

        View cola = ((ViewGroup) xiaoming.findViewById(R.id.layout_product_list)).getChildAt(1);
        assertEquals("可口可乐", text(cola, R.id.tv_product_name));
        // Plus raises the cola to 3 units, so the bar shows 5 units and 17.50 + 3.0 = 20.50.
        click(cola, R.id.iv_add);
        assertEquals("3", text(cola, R.id.tv_count));
        assertEquals("5", text(bar, R.id.tv_count));
        assertEquals("￥20.50", text(bar, R.id.tv_price));
        // Minus takes the store-4 product from 1 to 0, so its row is dropped and 20.50 − 5.0 =
        // 15.50 is left over 4 units.
        click(((ViewGroup) xianlin.findViewById(R.id.layout_product_list)).getChildAt(0), R.id.iv_subtract);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("4", text(bar, R.id.tv_count));
        assertEquals("￥15.50", text(bar, R.id.tv_price));
        // A product carrying only its id is enough for the DAO query here. Null shows the product
        // was deleted from the cart, not kept at 0.
        Product gone = new Product();
        gone.setId(10L);
        assertNull(ShopcarDao.getInstance(a).query(gone));

        // No login() ran in this test, so checkout is expected to open LoginRegisterActivity
        // instead of the order screen.
        click(bar, R.id.tv_to_pay);
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /** Two canteens are listed whole but refused at checkout; once one is emptied, checkout goes on. */
    @Test
    public void twoCanteensOrderApart() throws Exception {
        login();
        put(7, "红烧肉盖饭", 15.0, 3, "一食堂", 2, 1);
        put(20, "牛肉面", 12.0, 5, "二食堂", 2, 1);
        put(21, "小笼包", 8.0, 5, "二食堂", 2, 1);
        ShopcarActivity a = start(ShopcarActivity.class);
        View bar = (View) a.findViewById(R.id.tv_to_pay).getParent();
        ListView lv = (ListView) a.findViewById(R.id.lv_product_list);
        // Row 1 is store 5, which holds two products, and the bar counts 1 + 1 + 1 = 3 units.
        assertEquals(2, ((ViewGroup) lv.getAdapter().getView(1, null, lv).findViewById(R.id.layout_product_list)).getChildCount());
        assertEquals("3", text(bar, R.id.tv_count));
        click(bar, R.id.tv_to_pay);
        // Null means no activity was started, so the mixed cart was refused.
        assertNull(nextStarted(a));
        // The row is built again before each minus. The first minus removes the store-5 product at
        // index 0, and the other product then moves to index 0. After both, only store 3's row is
        // left.
        click(((ViewGroup) lv.getAdapter().getView(1, null, lv).findViewById(R.id.layout_product_list)).getChildAt(0), R.id.iv_subtract);
        click(((ViewGroup) lv.getAdapter().getView(1, null, lv).findViewById(R.id.layout_product_list)).getChildAt(0), R.id.iv_subtract);
        assertEquals(1, lv.getAdapter().getCount());
        // login() ran at the start, so checkout now goes on to SubmitOrderActivity.
        click(bar, R.id.tv_to_pay);
        assertEquals(SubmitOrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
