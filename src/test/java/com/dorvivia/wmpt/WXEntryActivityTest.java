/*
 * Starts WXEntryActivity with the extras the WeChat SDK stub reads: a sign-in answer with a code.
 * It expects the activity to finish and then open LoginRegisterActivity with an openId. A new
 * phone is registered through RegisterTest's helpers, and the server must have stored that same
 * openId.
 */
package com.dorvivia.wmpt;

import android.content.Intent;
import android.view.View;

import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.fragment.RegisterFragment;
import com.dorvivia.wmpt.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WXEntryActivityTest extends TestBase {

    /** A WeChat sign-in answer opens the register tab with the openid, which registering sends. */
    @Test
    public void signInRegistersWithOpenId() throws Exception {
        final WXEntryActivity wx = start(WXEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_sendauth_resp_token", "wxcode9"));
        assertTrue(wx.isFinishing());
        final Intent[] next = new Intent[1];
        // The next intent is not there at once, so the lambda stores it while polling.
        waitFor(() -> (next[0] = nextStarted(wx)) != null);
        assertEquals(LoginRegisterActivity.class.getName(), next[0].getComponent().getClassName());
        String openId = next[0].getStringExtra("openId");
        assertNotNull(openId);
        View form = RegisterTest.shown(start(LoginRegisterActivity.class, next[0]), RegisterFragment.class);
        // The server refuses a phone it already knows, so this phone can be registered only once
        // while the shared server runs.
        RegisterTest.register(form, RegisterTest.getCode(form, "13900000002"));
        waitForToast("注册成功");
        // The server makes the openid from the code with a name-based UUID, so the same code
        // always maps to the same openid.
        assertEquals(openId, RegisterTest.user("13900000002").get("appOpenId"));
    }
}
