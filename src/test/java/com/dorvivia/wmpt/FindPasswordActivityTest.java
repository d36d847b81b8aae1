/*
 * Follows the password recovery flow end to end. The login form's link launches the recovery
 * screen, a code and a matching new password are submitted, and the new password is then used to
 * log in.
 */
package com.dorvivia.wmpt;

import android.content.Intent;
import android.view.View;

import com.dorvivia.wmpt.activity.FindPasswordActivity;
import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.fragment.LoginFragment;

import org.junit.Test;

import static com.dorvivia.wmpt.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FindPasswordActivityTest extends TestBase {

    /** From the login form: a code, a new password, then the new password logs in. */
    @Test
    public void newPasswordLogsIn() throws Exception {
        LoginRegisterActivity a = start(LoginRegisterActivity.class);
        click(RegisterTest.shown(a, LoginFragment.class), R.id.tv_find_password);
        // Takes the intent the click started and launches the recovery screen from that same
        // intent.
        Intent intent = nextStarted(a);
        assertEquals(FindPasswordActivity.class.getName(), intent.getComponent().getClassName());
        FindPasswordActivity f = start(FindPasswordActivity.class, intent);
        View root = f.getWindow().getDecorView();
        try {
            // Requests a code for the phone through the form and returns it for entry.
            String code = RegisterTest.getCode(root, "13800000000");
            type(root, R.id.edt_code, code);
            type(root, R.id.edt_password, "new456");
            type(root, R.id.edt_password_second, "new456");
            click(root, R.id.tv_submit);
            waitForToast("密码修改成功");
            assertTrue(f.isFinishing());
            View form = RegisterTest.shown(start(LoginRegisterActivity.class), LoginFragment.class);
            type(form, R.id.edt_phone, "13800000000");
            type(form, R.id.edt_password, "new456");
            click(form, R.id.tv_login);
            waitForToast("登录成功");
            // The new password signs in as user 1.
            assertEquals(1, AppConst.uid);
        } finally {
            // Restores the stored password even on failure, because other tests, such as
            // LoginTest, log in with abc123.
            RegisterTest.user("13800000000").put("password", "abc123");
        }
    }
}
