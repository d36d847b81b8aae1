package com.dorvivia.wmpt;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.SettingsActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends TestBase {

    private static int icon(TextView view) {
        return shadowOf(view.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Job 24: the push switch unregisters, then registers the user's phone, and flips its icon. */
    @Test
    public void pushSwitchUnregistersAndRegisters() throws Exception {
        login();
        SettingsActivity activity = start(SettingsActivity.class);
        XGPushManager.registerPush(activity, "13800000000");
        TextView voice = (TextView) activity.findViewById(R.id.tv_voice);
        assertEquals(R.mipmap.c_kai, icon(voice));
        click(voice.getRootView(), R.id.tv_voice);
        assertNull(XGPushManager.getRegisteredAccount(activity));
        assertEquals(R.mipmap.c_guan, icon(voice));
        assertEquals(R.mipmap.c_guan, icon((TextView) start(SettingsActivity.class).findViewById(R.id.tv_voice)));
        click(voice.getRootView(), R.id.tv_voice);
        assertEquals("13800000000", XGPushManager.getRegisteredAccount(activity));
        assertEquals(R.mipmap.c_kai, icon(voice));
    }

    /** Job 24: a newer version offers an update; its button downloads the apk and opens the installer. */
    @Test
    public void checkUpdateDownloadsNewVersion() throws Exception {
        final SettingsActivity activity = start(SettingsActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_check_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, "发现新版本：1.1", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        TextView update = (TextView) dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p);
        assertEquals("更新", update.getText().toString());
        update.performClick();
        final File apk = new File(Environment.getExternalStorageDirectory(), "guji.apk");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("stand-in apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
