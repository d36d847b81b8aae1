package com.dorvivia.wmpt;

import com.dorvivia.wmpt.model.Address;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpUtilsTest extends TestBase {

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

        boolean called() {
            return status != null || response != null;
        }
    }

    private static Callback post(String path, String[]... params) {
        Callback callback = new Callback();
        HttpUtils.postAsync(RuntimeEnvironment.getApplication(), "https://www.shop.example/gjsdk/" + path, callback, params);
        return callback;
    }

    private static Callback call(String path, String[]... params) throws Exception {
        Callback callback = post(path, params);
        waitFor(callback::called);
        return callback;
    }

    /** A null parameter is left out (the address keeps its name); an error status and a non-JSON body go to onError. */
    @Test
    public void nullParamsAndErrors() throws Exception {
        login();
        Object name = server.table("address").get(0).get("name");
        assertEquals(name, call("address/update", new String[]{"id", "1"}, new String[]{"name", null}).response.getData().getName());
        assertEquals(404, call("no/such").status.intValue());
        Callback bad = call("updateApp/download");
        assertEquals(200, bad.status.intValue());
        assertTrue(bad.error instanceof IOException);
    }

    /** cancelAll drops the pending request's answer; a later request is answered. */
    @Test
    public void cancelAllCallsBackNothing() throws Exception {
        String[] phone = {"phone", "13800000000"};
        String[] password = {"password", "abc123"};
        Callback cancelled = post("user/login", phone, password);
        HttpUtils.cancelAll();
        assertEquals(200, call("user/login", phone, password).response.getCode());
        Thread.sleep(300);
        idle();
        assertFalse(cancelled.called());
    }
}
