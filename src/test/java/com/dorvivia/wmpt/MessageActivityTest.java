/*
 * Tests the message list. A logged-in user sees their own and the common messages newest first,
 * and without a session the server's refusal is shown over an empty list.
 */
package com.dorvivia.wmpt;

import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.MessageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MessageActivityTest extends TestBase {

    /**
     * Reads a text from a laid-out row, so the row must already be on screen.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Job 21: the user's messages and the common ones, newest first. */
    @Test
    public void listsMessagesNewestFirst() throws Exception {
        login();
        final ListView list = (ListView) start(MessageActivity.class).findViewById(R.id.lv_message);
        // User 1's messages and the common ones total three rows.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("订单已完成", text(list, 0, R.id.tv_title));
        assertEquals("您的订单已送达", text(list, 0, R.id.tv_content));
        assertEquals("食堂外卖上线", text(list, 1, R.id.tv_title));
        assertEquals("欢迎使用", text(list, 2, R.id.tv_title));
        // The formatted time must be exactly 16 characters.
        assertEquals(16, text(list, 2, R.id.tv_time).length());
    }

    /** Without a session the server's refusal is shown and the list stays empty. */
    @Test
    public void notLoggedInShowsRefusal() throws Exception {
        ListView list = (ListView) start(MessageActivity.class).findViewById(R.id.lv_message);
        waitForToast("请先登录");
        // getCount reads the adapter, so it is 0 even when no adapter rows exist.
        assertEquals(0, list.getCount());
    }
}
