/*
 * Robolectric tests of SettingsActivity. The push switch toggles registration with the push
 * service and flips its icon. The update check either offers a newer version, downloads it and
 * starts the installer, or reports that the app is already the newest version.
 */
package com.dorvivia.wmpt;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.SettingsActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends TestBase {

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable; the icon is identified by the
     * resource it was created from.
     */
    private static int icon(TextView view) {
        return shadowOf(view.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Job 24: push is registered at start; the switch unregisters, then registers the user's phone, and flips its icon. */
    @Test
    public void pushSwitchUnregistersAndRegisters() throws Exception {
        // Before login, the push account is the one registered at app start.
        assertEquals("123456789", XGPushManager.getRegisteredAccount(RuntimeEnvironment.getApplication()));
        login();
        SettingsActivity activity = start(SettingsActivity.class);
        TextView voice = (TextView) activity.findViewById(R.id.tv_voice);
        assertEquals(R.mipmap.c_kai, icon(voice));
        // The first tap turns push off: no account is registered and the icon switches to the off
        // image.
        click(voice.getRootView(), R.id.tv_voice);
        assertNull(XGPushManager.getRegisteredAccount(activity));
        assertEquals(R.mipmap.c_guan, icon(voice));
        // A freshly started SettingsActivity also shows the off icon, so the switch state outlives
        // the activity.
        assertEquals(R.mipmap.c_guan, icon((TextView) start(SettingsActivity.class).findViewById(R.id.tv_voice)));
        // The second tap registers again, now under the logged-in user's phone.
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
        // btn_p is the dialog library's positive button, which must read the update label.
        TextView update = (TextView) dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p);
        assertEquals("更新", update.getText().toString());
        update.performClick();
        final File apk = new File(Environment.getExternalStorageDirectory(), "guji.apk");
        // The installer is started only after the download, so waiting for a started intent also
        // waits for the file, which is then read from external storage.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("stand-in apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must be ACTION_VIEW with the downloaded file's path as its data.
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    /** Job 24: with the app's version not older than the server's, the check says it is the newest. */
    @Test
    public void checkUpdateSaysNewest() throws Exception {
        // Reinstalls the app's package info with versionCode 2 through the shadow package manager,
        // so the app sees a version no older than the server's.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.dorvivia.wmpt", 0);
        info.versionCode = 2;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        SettingsActivity activity = start(SettingsActivity.class);
        click(activity.getWindow().getDecorView(), R.id.tv_check_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已是最新版"));
    }
}
