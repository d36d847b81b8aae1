/*
 * Covers AddressActivity in list mode and in pick mode against the test server. post calls address
 * endpoints directly, so the test can change data behind an open activity and then check what the
 * activity does after a pause and resume. list waits for a given row count, and row reads stored
 * addresses by id. A finally block restores the default address and removes the added one.
 */
package com.dorvivia.wmpt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.AddressActivity;
import com.dorvivia.wmpt.activity.SubmitOrderActivity;
import com.dorvivia.wmpt.model.Address;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressActivityTest extends TestBase {

    /**
     * Sends a POST to an address endpoint and blocks until the callback fills r[0]. Returns the
     * error, the id from the response data, or an empty string when the response carries no data.
     */
    private static Object post(String path, String[]... params) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final Object[] r = new Object[1];
        HttpUtils.postAsync(RuntimeEnvironment.getApplication(), "https://www.shop.example/gjsdk/address/" + path,
                new HttpUtils.ResultCallback<ResultData<Map<String, Object>>>() {
                    public void onError(int statusCode, Throwable error) {
                        r[0] = error;
                    }

                    public void onResponse(ResultData<Map<String, Object>> response) {
                        // The empty string marks a response without data, so waitFor still sees a
                        // result.
                        r[0] = response.getData() == null ? "" : response.getData().get("id");
                    }
                }, params);
        waitFor(() -> r[0] != null);
        return r[0];
    }

    /**
     * Waits until the list shows exactly the given number of rows, then returns the list.
     */
    private static ListView list(Activity a, int rows) throws Exception {
        final ListView lv = (ListView) a.findViewById(R.id.lv_address_list);
        waitFor(() -> lv.getChildCount() == rows);
        return lv;
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Job 11: the list, the row radio sets the default, and pick mode returns the tapped address to SubmitOrderActivity.
     * A default set elsewhere sends no request from the row's old radio on reload; a default deleted elsewhere is not returned on back.
     */
    @Test
    public void listSetDefaultAndPick() throws Exception {
        login();
        // Adds a second address for the logged-in user and keeps its id as text for the lookups
        // and cleanup below.
        String id = post("insert", new String[]{"name", "李四"}, new String[]{"phone", "13900000000"},
                new String[]{"schoolId", "1"}, new String[]{"school", "江南大学"}, new String[]{"dongId", "12"},
                new String[]{"dong", "北区2栋"}, new String[]{"room", "101"}).toString();
        // The finally block makes address 1 the default again and deletes the added address, even
        // when an assertion fails.
        try {
            ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class).setup();
            ListView lv = list(c.get(), 2);
            assertEquals("张三", text(lv.getChildAt(0), R.id.tv_name));
            assertEquals("江南大学 北区2栋-101", text(lv.getChildAt(1), R.id.tv_address));
            // A disabled radio marks the default row; the first row starts as default.
            assertTrue(!lv.getChildAt(0).findViewById(R.id.rb_default).isEnabled());
            lv.getChildAt(1).findViewById(R.id.rb_default).performClick();
            waitFor(() -> "1".equals(String.valueOf(row(id).get("isDefault"))));
            waitFor(() -> "设置成功".equals(toast()));
            // Makes address 1 the default behind the activity's back. After the reload, the radio
            // on row 1 must not send a request of its own.
            post("setDefault", new String[]{"id", "1"});
            int toasts = ShadowToast.shownToastCount();
            c.pause().resume();
            // Waiting 500 ms gives any stray request time to show its toast; the toast count must
            // not change.
            long settled = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > settled && !lv.getChildAt(0).findViewById(R.id.rb_default).isEnabled());
            assertEquals(toasts, ShadowToast.shownToastCount());
            // Makes the added address the default that the order screen will show.
            post("setDefault", new String[]{"id", id});

            SubmitOrderActivity submit = start(SubmitOrderActivity.class);
            TextView shown = (TextView) submit.findViewById(R.id.tv_address);
            waitForText(shown, "江南大学 北区2栋-101");
            click(submit.getWindow().getDecorView(), R.id.layout_select_address);
            Intent pick = nextStarted(submit);
            // A type extra of 1 opens AddressActivity in pick mode.
            assertEquals(1, pick.getIntExtra("type", 0));
            AddressActivity picker = start(AddressActivity.class, pick);
            list(picker, 2).getChildAt(0).findViewById(R.id.rb_default).performClick();
            waitFor(picker::isFinishing);
            // Tapping row 0 in pick mode finishes the picker with RESULT_OK and the address with
            // id 1.
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals(1L, (long) ((Address) result.getSerializableExtra("address")).getId());
            // The result is passed to the order screen by hand, and the screen must then show
            // address 1 with its name.
            shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, result);
            assertEquals("江南大学 北区1栋-302", shown.getText().toString());
            assertEquals("张三", ((TextView) submit.findViewById(R.id.tv_name)).getText().toString());
            // The pick also leaves address 1 marked as default in the server table.
            assertEquals(1, row("1").get("isDefault"));

            // Makes the added address the default, opens a picker, and then deletes that address
            // through the API.
            post("setDefault", new String[]{"id", id});
            ActivityController<AddressActivity> p = Robolectric.buildActivity(AddressActivity.class, pick).setup();
            list(p.get(), 2);
            post("delete", new String[]{"id", id});
            p.pause().resume();
            // After the reload only one row is left; pressing back must then set no result, so the
            // deleted default is never returned.
            list(p.get(), 1);
            p.get().onBackPressed();
            assertNull(shadowOf(p.get()).getResultIntent());
        } finally {
            post("setDefault", new String[]{"id", "1"});
            post("delete", new String[]{"id", id});
        }
    }

    /**
     * Ids are compared through String.valueOf, so the numeric type the table stores for them does
     * not matter. Returns null when no row matches.
     */
    private static Map<String, Object> row(String id) {
        for (Map<String, Object> a : server.table("address")) {
            if (id.equals(String.valueOf(a.get("id")))) return a;
        }
        return null;
    }
}
