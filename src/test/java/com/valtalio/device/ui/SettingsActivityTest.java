/*
 * Tests SettingsActivity, opened the way a user reaches it: sign in, open MainActivity, click its
 * settings entry, and build the activity from the intent that click started. The checks cover the
 * switches and their stored values, and the IP type choice with the new card it causes. They also
 * cover feedback sent to the service, and the upgrade path from the version dialog through the
 * download, the signature comparison and the install-permission screen. MainActivityTest's helpers
 * do the waiting for IPs and reports.
 */
package com.valtalio.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.stip.R;
import com.valtalio.device.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    Application app;
    SharedPreferences settings;
    /**
     * Set by open and reused by reopen, so reopen must follow an open in the same test.
     */
    MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("sp_name_app_settings", 0);
    }

    /** Signs in with the order, then opens settings from the main screen. */
    SettingsActivity open(String order) {
        main = StandIn.openMain(StandIn.signIn(order, "123456")).get();
        return reopen();
    }

    SettingsActivity reopen() {
        main.findViewById(R.id.id_settings).performClick();
        // Building from the started intent carries over the extras MainActivity put in it, such as
        // the new-version flag that SigninActivityTest checks.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void switchesStoreTheirSettingsAndShowThemAgain() {
        SettingsActivity screen = open("demo");
        // For the "demo" order the IP type row is hidden; for "rand" it shows once an IP is held.
        assertEquals(View.GONE, screen.findViewById(R.id.id_layout_iptype).getVisibility());
        ((SwitchButton) screen.findViewById(R.id.id_auto_connect)).setChecked(true);
        ((SwitchButton) screen.findViewById(R.id.id_sb_reconnect)).setChecked(true);
        ((SwitchButton) screen.findViewById(R.id.id_sb_auto_minimize)).setChecked(true);
        // The listeners write at once: the values are read straight after setChecked, with no
        // wait.
        assertTrue(settings.getBoolean("key_auto_conn", false));
        assertTrue(settings.getBoolean("key_auto_reconn", false));
        assertTrue(settings.getBoolean("key__auto_minimize", false));

        // A new screen must read the stored values back into its switches.
        SettingsActivity again = reopen();
        assertTrue(((SwitchButton) again.findViewById(R.id.id_sb_reconnect)).isChecked());
        ((SwitchButton) again.findViewById(R.id.id_auto_connect)).setChecked(false);
        // With true as the default, the key must really be stored false.
        assertFalse(settings.getBoolean("key_auto_conn", true));
    }

    @Test
    public void theIpTypeIsStoredAndTheNextRequestTakesANewCard() {
        SettingsActivity screen = open("rand");
        MainActivityTest.requestIpAndWait(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_layout_iptype).getVisibility());
        // The first random type is the one checked when nothing else has been stored.
        assertTrue(((RadioButton) screen.findViewById(R.id.id_rb_rand_one)).isChecked());
        ((RadioButton) screen.findViewById(R.id.id_rb_rand_two)).setChecked(true);
        assertEquals("iptype2", settings.getString("key_ip_type", null));
        // Changing the type also raises key_ip_type_changed, which the next request reads.
        assertTrue(settings.getBoolean("key_ip_type_changed", false));

        // Forgetting the report first makes waitForIp wait for the report of the new card's IP
        // rather than the old one.
        MainActivityTest.forgetReport(main);
        main.requestIp(true);
        // The flag is cleared once the new card has been taken, so its clearing marks the switch.
        StandIn.waitFor("a new card", () -> !settings.getBoolean("key_ip_type_changed", true));
        MainActivityTest.waitForIp(main);
    }

    @Test
    public void feedbackIsSentWithTheUserIdUnlessEmpty() {
        SettingsActivity screen = open("demo");
        String userId = app.getSharedPreferences("com.stip", 0).getString("key_user_id", null);
        // SERVICE is static and its feedback list may already hold entries from earlier tests, so
        // only the growth from this count is checked.
        int before = StandIn.SERVICE.feedback.size();
        EditText text = screen.findViewById(R.id.edit_text_feedback);
        // This first click has no text; the size check below proves it sent nothing.
        screen.findViewById(R.id.btn_commit_feedback).performClick();
        text.setText("连接很稳定");
        screen.findViewById(R.id.btn_commit_feedback).performClick();
        // The "feedback submitted" toast marks the service's reply.
        StandIn.waitFor("the reply", () -> "反馈已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, StandIn.SERVICE.feedback.size());
        // Entries read "userid: text", using the signed-in user's id.
        assertEquals(userId + ": 连接很稳定", StandIn.SERVICE.feedback.get(before));
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledIfSignedLikeTheApp() {
        SettingsActivity screen = open("demo");
        screen.findViewById(R.id.id_layout_checkupgrade).performClick();
        StandIn.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager keeps the enqueued request, so its id can be read back for
        // the completion broadcast.
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        // The same completion intent is sent three times, once for each outcome.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));

        // Robolectric's app has no signatures of its own: give it one, and the download another.
        String apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").getPath();
        PackageInfo archive = new PackageInfo();
        // The archive and the app get different signatures, so the first completion is ignored and
        // nothing starts.
        archive.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0c0d")};
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With matching signatures, but installs from unknown sources not yet allowed, the app
        // first sends the user to that setting.
        archive.signatures = new Signature[] {new Signature("0c0d")};
        app.sendBroadcast(done);
        StandIn.waitFor("the unknown-sources setting", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction());
        });
        // Once installs are allowed, the third completion starts the installer with the APK MIME
        // type.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Clearing drops the settings intent, so the peek below sees only a new start.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(done);
        StandIn.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void anUpToDateAppSaysSo() {
        SettingsActivity screen = open("demo");
        // With the installed versionCode raised to 2, the same check answers "already the latest
        // version" instead of showing the dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        screen.findViewById(R.id.id_layout_checkupgrade).performClick();
        StandIn.waitFor("the reply", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
