/*
 * Tests the feedback screen: local refusal of blank text, then a real send recorded in the
 * server's feedback table. A further test covers how the server's refusal appears when no one is
 * logged in. The sent row is located by the table's size before the send.
 */
package com.dorvivia.wmpt;

import android.widget.EditText;

import com.dorvivia.wmpt.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends TestBase {

    /** Job 22: empty text is refused; sent text is stored for the user, thanked, and the screen closes. */
    @Test
    public void emptyRefusedThenSent() throws Exception {
        login();
        // The new row is expected at this index, directly after the existing ones.
        int before = server.table("feedback").size();
        FeedbackActivity activity = start(FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.edt_feedback)).setText("  ");
        click(activity.getWindow().getDecorView(), R.id.tv_send);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edt_feedback)).setText("配送很快");
        click(activity.getWindow().getDecorView(), R.id.tv_send);
        // The send is asynchronous, so the test waits for the thank-you toast rather than reading
        // it at once.
        waitForToast("感谢您的反馈");
        assertTrue(activity.isFinishing());
        List<Map<String, Object>> feedback = server.table("feedback");
        assertEquals(before + 1, feedback.size());
        assertEquals("配送很快", feedback.get(before).get("content"));
        // The row belongs to user 1, the user that login() signs in.
        assertEquals(1, ((Number) feedback.get(before).get("userId")).intValue());
    }

    /** The server's refusal (no session) is shown and the screen stays. */
    @Test
    public void refusalShownWhenLoggedOut() throws Exception {
        // No login() call here, so the request goes out without a session.
        FeedbackActivity activity = start(FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.edt_feedback)).setText("配送很快");
        click(activity.getWindow().getDecorView(), R.id.tv_send);
        waitForToast("请先登录");
        assertFalse(activity.isFinishing());
    }
}
