/*
 * Tests the login form's checks in order, phone format first and then password. It then checks
 * that a successful login closes the screen and saves the phone, password and uid.
 */
package com.dorvivia.wmpt;

import android.view.View;

import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.fragment.LoginFragment;
import com.dorvivia.wmpt.utils.UserInfoCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.dorvivia.wmpt.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends TestBase {

    /** A bad phone and an empty password are refused; then the user logs in and is saved. */
    @Test
    public void loginChecksAndSaves() throws Exception {
        LoginRegisterActivity a = start(LoginRegisterActivity.class);
        View form = RegisterTest.shown(a, LoginFragment.class);
        // The number has 11 digits but is refused, so the check covers more than length. The
        // password is not looked at yet.
        type(form, R.id.edt_phone, "12800000000");
        click(form, R.id.tv_login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_phone, "13800000000");
        click(form, R.id.tv_login);
        // Once the phone passes, the empty password is the next refusal.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_password, "abc123");
        click(form, R.id.tv_login);
        // Login goes through the server, so the test waits for the toast before checking the saved
        // state.
        waitForToast("登录成功");
        assertTrue(a.isFinishing());
        assertEquals("13800000000", UserInfoCache.getUser().getPhone());
        assertEquals("abc123", UserInfoCache.getUser().getPassword());
        assertEquals(1, AppConst.uid);
    }
}
