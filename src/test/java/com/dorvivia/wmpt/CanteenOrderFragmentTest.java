/*
 * Robolectric tests of the canteen part of the order tab, run against the test server's tables.
 * The first test seeds three orders: one waiting, one finished, and one with its products emptied.
 * It then checks which sub-tab lists each order and that the rendered barcode decodes back to the
 * order code. It reuses the row lookup, list lookup and order seeding helpers from
 * OutOrderFragmentTest. The paging test delegates entirely to that class's shared check.
 */
package com.dorvivia.wmpt;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.fragment.CanteenOrderFragment;
import com.dorvivia.wmpt.model.vo.OrderVO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

import static com.dorvivia.wmpt.OutOrderFragmentTest.orderTab;
import static com.dorvivia.wmpt.OutOrderFragmentTest.row;
import static com.dorvivia.wmpt.OutOrderFragmentTest.shownList;
import static org.junit.Assert.assertEquals;

public class CanteenOrderFragmentTest extends TestBase {

    /**
     * Order request body that places one product from one store. The waiting orders are built from
     * it.
     */
    private static final String MEAL = "{\"addressId\":1,\"payWay\":0,\"getWay\":1,"
            + "\"orderProductVOs\":[{\"productId\":8,\"storeId\":3,\"productCount\":1}]}";

    /** Job 17: the waiting and finished tabs list their canteen orders with the code's barcode; an order without products shows no canteen. */
    @Test
    public void waitingAndFinishedListsShowBarcodes() throws Exception {
        login();
        // The map is changed in place after seeding, and the later assertions rely on the listed
        // order reflecting that empty product list.
        Map<String, Object> bare = OutOrderFragmentTest.seedOrder(OutOrderFragmentTest.place(MEAL).getId());
        bare.put("orderProduct", new ArrayList<>());
        String waiting = OutOrderFragmentTest.place(MEAL).getOrderNumber();
        // The test expects this order only on the finished tab and never on the waiting one.
        Map<String, Object> finished = OutOrderFragmentTest.seedOrder(1008);
        MainActivity activity = start(MainActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_tab_order);
        click(activity.getWindow().getDecorView(), R.id.tv_canteen_order);
        View canteen = orderTab(activity, CanteenOrderFragment.class).getView();

        ListView list = shownList(canteen);
        View group = shown(list, waiting);
        assertEquals("待取餐", text(group, R.id.tv_cateen_order_status));
        assertEquals("一食堂", text(group, R.id.tv_cateen_name));
        assertBarcode(group);
        // row returns -1 when no laid-out row carries the number, so this proves the finished
        // order is absent from the waiting list.
        assertEquals(-1, row(list, R.id.tv_cateen_order_number, (String) finished.get("orderNumber")));
        assertEquals(bare.get("orderNumber"), ((OrderVO) list.getAdapter().getItem(2)).getOrderNumber());
        // getView with a null convertView builds the row fresh, so it can be read even if it is
        // not on screen. A product-less order renders an empty canteen name.
        assertEquals("", text(list.getAdapter().getView(2, null, list), R.id.tv_cateen_name));
        bare.put("userId", 0);

        // Switches sub-tabs, which replaces the list, so the ListView is looked up again.
        click(canteen, R.id.tv_finish);
        list = shownList(canteen);
        group = shown(list, (String) finished.get("orderNumber"));
        assertEquals("已完成", text(group, R.id.tv_cateen_order_status));
        assertEquals(finished.get("orderCode"), text(group, R.id.tv_cateen_order_code));
        assertBarcode(group);
        assertEquals(-1, row(list, R.id.tv_cateen_order_number, waiting));
    }

    /** More waiting canteen orders than a page: see OutOrderFragmentTest.pagesFailsAndEmpties. */
    @Test
    public void waitingListPagesFailsAndEmpties() throws Exception {
        // Runs the shared paging, failure and empty-list check with the canteen tab, its fragment
        // and its waiting sub-tab. The two numbers are passed through unchanged.
        OutOrderFragmentTest.pagesFailsAndEmpties(R.id.tv_canteen_order, CanteenOrderFragment.class, R.id.tv_daiqucan, MEAL, 2, 1);
    }

    /**
     * Polls until a laid-out row shows the order number, then returns that child. It times out
     * through waitFor if the number never appears.
     */
    private static View shown(final ListView list, final String number) throws Exception {
        waitFor(() -> row(list, R.id.tv_cateen_order_number, number) >= 0);
        return list.getChildAt(row(list, R.id.tv_cateen_order_number, number));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The barcode image reads back as the order's code. */
    private static void assertBarcode(View group) throws Exception {
        String code = text(group, R.id.tv_cateen_order_code);
        // The shown code must be exactly 8 characters before its image is decoded.
        assertEquals(8, code.length());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) group.findViewById(R.id.iv_cateen_order_code_img)).getDrawable()).getBitmap();
        // Copies the ARGB pixels using the width as the row stride, so the array holds width ×
        // height entries in row order.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // ZXing turns the pixels into luminance and thresholds them to black and white, as its 1D
        // readers need.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        // Code128Reader throws if it finds no Code 128 symbol, which fails the test just as a
        // wrong text would.
        assertEquals(code, new Code128Reader().decode(image).getText());
    }
}
