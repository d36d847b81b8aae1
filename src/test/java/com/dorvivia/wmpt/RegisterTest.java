/*
 * Robolectric tests of registration in LoginRegisterActivity. Asking for a code starts a countdown
 * on the button and a wrong code is refused. The code the test server sent then registers the
 * user, who is cached. Another test sends a received-SMS broadcast and expects the code field to
 * be filled from the message.
 */
package com.dorvivia.wmpt;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.fragment.RegisterFragment;
import com.dorvivia.wmpt.utils.UserInfoCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends TestBase {

    /** The view of the shown fragment of that type, or null. */
    static View shown(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a fragment that is added and not hidden counts, so a hidden fragment of the
            // same type still kept in the manager is passed over.
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) return f.getView();
        }
        return null;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static View registerTab(LoginRegisterActivity a) {
        click(a.getWindow().getDecorView(), R.id.tv_tab_register);
        return shown(a, RegisterFragment.class);
    }

    /** Asks for a code and waits for the countdown; returns the code the server sent. */
    static String getCode(View form, String phone) throws Exception {
        type(form, R.id.edt_phone, phone);
        click(form, R.id.tv_get_code);
        final TextView button = (TextView) form.findViewById(R.id.tv_get_code);
        // Button text ending in "s" marks the countdown as started; server.lastCode then returns
        // the code sent for that phone.
        waitFor(() -> button.getText().toString().endsWith("s"));
        return server.lastCode(phone);
    }

    static void register(View form, String code) {
        type(form, R.id.edt_code, code);
        type(form, R.id.edt_password, "pass123");
        // Both password fields get the same value, so only the code decides the outcome.
        type(form, R.id.edt_password_second, "pass123");
        click(form, R.id.tv_register);
    }

    static Map<String, Object> user(String phone) {
        for (Map<String, Object> u : server.table("user")) {
            if (phone.equals(u.get("phone"))) return u;
        }
        return null;
    }

    /** Code countdown, a wrong code refused, then the sent code registers and saves the user. */
    @Test
    public void registerWithCode() throws Exception {
        LoginRegisterActivity a = start(LoginRegisterActivity.class);
        View form = registerTab(a);
        String code = getCode(form, "13900000001");
        TextView button = (TextView) form.findViewById(R.id.tv_get_code);
        assertFalse(button.isEnabled());
        // Stripping the "s" leaves the seconds remaining, which must still be above 55 right after
        // the request.
        assertTrue(Integer.parseInt(button.getText().toString().replace("s", "")) > 55);
        register(form, "abcdef");
        waitForToast("验证码错误");
        register(form, code);
        waitForToast("注册成功");
        assertTrue(a.isFinishing());
        assertEquals("13900000001", UserInfoCache.getUser().getPhone());
        // The cached user's id must also be copied into AppConst.uid, and a phone registration
        // must leave appOpenId unset on the server.
        assertEquals(UserInfoCache.getUser().getId().longValue(), AppConst.uid);
        assertNull(user("13900000001").get("appOpenId"));
    }

    /** An SMS_RECEIVED broadcast puts the 6-digit code of the message into the form. */
    @Test
    public void smsCodeFillsForm() throws Exception {
        View form = registerTab(start(LoginRegisterActivity.class));
        byte[] text = "【外卖】验证码 246810，5分钟内有效".getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Builds one raw PDU: a fixed header whose last byte is the user-data length, set to the
        // message's UTF-16BE byte count, followed by the text itself.
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 8, 0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0, (byte) text.length});
        pdu.write(text);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Runs the looper so the broadcast is delivered before the field is read.
        idle();
        assertEquals("246810", ((EditText) form.findViewById(R.id.edt_code)).getText().toString());
    }
}
