/*
 * Tests HttpUtils.postAsync against the test server. It checks that errors reach onError and that
 * requests are cancelled per screen. The Callback records whichever outcome arrives so the tests
 * can poll for it. The second test walks two activities through a finish-and-return lifecycle in
 * the order Android applies it.
 */
package com.dorvivia.wmpt;

import android.content.Context;

import com.dorvivia.wmpt.activity.AboutActivity;
import com.dorvivia.wmpt.model.Address;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpUtilsTest extends TestBase {

    /**
     * Holds the last status and error, or the parsed response, so tests can inspect the outcome
     * after polling called().
     */
    static class Callback extends HttpUtils.ResultCallback<ResultData<Address>> {
        Integer status;
        Throwable error;
        ResultData<Address> response;

        public void onError(int statusCode, Throwable error) {
            status = statusCode;
            this.error = error;
        }

        public void onResponse(ResultData<Address> response) {
            this.response = response;
        }

        /**
         * True once either callback has run. A cancelled request never makes it true.
         */
        boolean called() {
            return status != null || response != null;
        }
    }

    private static Callback post(Context context, String path, String[]... params) {
        Callback callback = new Callback();
        // The path is appended to a fixed base URL. The context passed here decides which screen's
        // destruction cancels the request.
        HttpUtils.postAsync(context, "https://www.shop.example/gjsdk/" + path, callback, params);
        return callback;
    }

    private static Callback call(String path, String[]... params) throws Exception {
        Callback callback = post(RuntimeEnvironment.getApplication(), path, params);
        waitFor(callback::called);
        return callback;
    }

    /** An error status and a non-JSON body go to onError. */
    @Test
    public void errors() throws Exception {
        assertEquals(404, call("no/such").status.intValue());
        // This path answers 200 with a body that is not JSON. Parsing fails, and onError gets the
        // 200 status with an IOException.
        Callback bad = call("updateApp/download");
        assertEquals(200, bad.status.intValue());
        assertTrue(bad.error instanceof IOException);
    }

    /** The finished screen's destruction drops its own pending request; the screen below, resumed first, gets its reload. */
    @Test
    public void destroyCancelsOnlyTheFinishedScreensRequests() throws Exception {
        String[] phone = {"phone", "13800000000"};
        String[] password = {"password", "abc123"};
        // The lower screen is set up and then paused, as it would be with another screen on top.
        ActivityController<AboutActivity> below = Robolectric.buildActivity(AboutActivity.class).setup().pause();
        ActivityController<AboutActivity> top = Robolectric.buildActivity(AboutActivity.class).setup();
        Callback cancelled = post(top.get(), "user/login", phone, password);
        // Finish, pause top, resume below, then destroy top follows the real order, so the reload
        // is already pending when top is destroyed.
        top.get().finish();
        top.pause();
        below.resume();
        Callback reload = post(below.get(), "user/login", phone, password);
        top.stop().destroy();
        waitFor(reload::called);
        assertEquals(200, reload.response.getCode());
        // Allows time for the cancelled request's reply to arrive if it had not been dropped, then
        // drains the looper before checking.
        Thread.sleep(300);
        idle();
        assertFalse(cancelled.called());
    }
}
