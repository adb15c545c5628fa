/*
 * Tests MainActivity end to end. Each test signs in with StandIn.signIn, builds the screen with
 * StandIn.openMain, then clicks or sends broadcasts. It polls with StandIn.waitFor because the
 * activity's requests finish on other threads. Results are read from the screen, from the
 * "com.stip" and "sp_name_app_settings" preferences, from Robolectric's notification and activity
 * queues, and from the service itself through the conversation URL. SettingsActivityTest reuses
 * the static helpers, so their waiting rules hold there too.
 */
package com.valtalio.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.stip.R;
import com.valtalio.device.StandIn;
import com.valtalio.device.net.Api;
import com.valtalio.device.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;
    /**
     * "com.stip" holds login and device state (user id, device uuid, last IP).
     * "sp_name_app_settings" holds the user's switches such as auto-connect. Robolectric gives
     * each test a fresh application, so both stores start empty.
     */
    SharedPreferences prefs;
    SharedPreferences settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.stip", 0);
        settings = app.getSharedPreferences("sp_name_app_settings", 0);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits until the IP shows and its task has ended: the report of it is the task's last step. */
    static void waitForIp(MainActivity main) {
        StandIn.waitFor("an IP", () -> text(main, R.id.result_text).startsWith("127.0."));
        StandIn.waitFor("the report", () -> heartbeat(main.serialNo).contains("\"ip\":\"" + text(main, R.id.result_text) + "\""));
    }

    /** Has the service forget the reported IP, so that a report of the same IP again can be seen. */
    static void forgetReport(MainActivity main) {
        get(Api.getUrlIp(main.serialNo, "", ""));
    }

    /** Taps "request IP" and waits until the IP shows and its task has ended. */
    static void requestIpAndWait(MainActivity main) {
        // performClick only starts the request; the IP arrives from a background task, hence the
        // wait.
        main.findViewById(R.id.btn_requestip).performClick();
        waitForIp(main);
    }

    static boolean wentHome(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // start, and a start that is not home is used up as well.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next != null && next.hasCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void showsTheOrderAndSendsAnotherDeviceBackToSignin() {
        Intent intent = StandIn.signIn("demo", "123456");
        MainActivity main = StandIn.openMain(intent).get();
        assertEquals("账号: demo", text(main, R.id.id_ordername));
        // The count ends with "/3", the card count of the "demo" order, which SigninActivityTest
        // also checks.
        assertTrue(text(main, R.id.id_ordernum).endsWith("/3"));
        assertTrue(text(main, R.id.id_expire_time).startsWith("到期时间: 2100-01-01"));
        assertEquals("静态IP", text(main, R.id.id_main_title));
        assertEquals("未连接", text(main, R.id.result_text));

        // Storing another device id under key_uuid makes this device look replaced. A second
        // MainActivity built from the same intent then finishes at once, sends the user to
        // SigninActivity and blanks the stored user id.
        prefs.edit().putString("key_uuid", "another-device").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(SigninActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("key_user_id", null));
    }

    @Test
    public void aNewIntentBringsItsSerial() {
        // The stored uuid matches this device so the screen stays open; ip_is_working and
        // result_ip describe an IP held from before.
        prefs.edit().putString("key_uuid", DeviceInfo.getSerialNumber()).putBoolean("ip_is_working", true)
                .putString("result_ip", "127.0.0.9").commit();
        ActivityController<MainActivity> main = StandIn.openMain(new Intent(app, MainActivity.class));
        // Without a "serialno" extra the stored IP is not shown; the new intent carrying one makes
        // the screen show result_ip.
        assertEquals("未连接", text(main.get(), R.id.result_text));
        main.newIntent(new Intent(app, MainActivity.class).putExtra("serialno", "s1"));
        assertEquals("127.0.0.9", text(main.get(), R.id.result_text));
    }

    @Test
    public void requestIpShowsStoresNotifiesAndReportsItThenLimitsTheRate() throws Exception {
        Intent intent = StandIn.signIn("demo", "123456");
        MainActivity main = StandIn.openMain(intent).get();
        requestIpAndWait(main);
        String ip = text(main, R.id.result_text);
        assertEquals("line0", text(main, R.id.result_area_text));
        assertEquals(ip, prefs.getString("result_ip", null));
        assertEquals("line0", prefs.getString("result_area", null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id 199201, the same id the expiry test watches.
        assertNotNull(shadowOf(nm).getNotification(199201));
        // Android 8 and later drop a notification whose channel does not exist.
        assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(199201).getChannelId()));
        // updateip.do told the service: its heartbeat reply carries the IP.
        assertTrue(heartbeat(intent.getStringExtra("serialno")).contains("\"ip\":\"" + ip + "\""));

        // A second click straight after the first is refused with the "switching IP, do not act
        // too fast" message instead of starting a new request.
        main.findViewById(R.id.btn_requestip).performClick();
        StandIn.waitFor("the rate limit", () -> text(main, R.id.options_text).equals("切换IP中，请勿操作太快"));
    }

    static String heartbeat(String serialno) {
        return get(Api.getUrlConversation(serialno));
    }

    static String get(String url) {
        // Any IOException, including a refused connection or an HTTP error status, becomes an
        // AssertionError. Callers inside waitFor lambdas then need no checked-exception handling,
        // and an unreachable service fails the test.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void heartbeatEndsAnExpiredOrder() {
        MainActivity main = StandIn.openMain(StandIn.signIn("old", "123456")).get();
        requestIpAndWait(main);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The connected notification is kept so the later wait can tell, by identity, that a new
        // one replaced it under the same id.
        Notification connected = shadowOf(nm).getNotification(199201);
        // The first poll runs 3 s after the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIn.waitFor("expiry", () -> text(main, R.id.result_text).equals("使用到期,续费后使用"));
        // Expiry releases the IP and replaces the notification.
        StandIn.waitFor("the release", () -> text(main, R.id.options_text).equals("IP已释放"));
        StandIn.waitFor("the expiry's notification", () -> shadowOf(nm).getNotification(199201) != connected);
    }

    @Test
    public void bindingAutoConnectsWhenTheSettingIsOn() {
        // With key_auto_conn on, opening the screen after sign-in brings an IP without any click.
        settings.edit().putBoolean("key_auto_conn", true).commit();
        MainActivity main = StandIn.openMain(StandIn.signIn("demo", "123456")).get();
        waitForIp(main);
    }

    @Test
    public void wifiReconnectsAndALostNetworkIsShown() {
        settings.edit().putBoolean("key_auto_reconn", true).commit();
        MainActivity main = StandIn.openMain(StandIn.signIn("demo", "123456")).get();
        requestIpAndWait(main);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected Wi-Fi network first, so the receiver sees Wi-Fi
        // when it asks on each broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The first network event after the service starts is passed over.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the first broadcast, the one that is passed over, before the state is
        // reset.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) main.findViewById(R.id.result_text)).setText("");
        // Together with the cleared text above, forgetting the report means neither check in
        // waitForIp can pass on what the first request left. Only a reconnect caused by the next
        // broadcast satisfies them.
        forgetReport(main);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForIp(main);

        // With no active network the screen must show "please check the network".
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.waitFor("the lost network", () -> text(main, R.id.result_text).equals("请检查网络"));
    }

    @Test
    public void signOutReleasesTheCardAndClearsTheLogin() {
        MainActivity main = StandIn.openMain(StandIn.signIn("demo", "123456")).get();
        main.findViewById(R.id.btn_logout).performClick();
        StandIn.waitFor("sign-out", main::isFinishing);
        // isStoppedBySelf is Robolectric's record that the activity's service called stopSelf.
        StandIn.waitFor("the service's stop", () -> shadowOf(main.service).isStoppedBySelf());
        assertEquals("", prefs.getString("key_user_id", null));
        // The default true makes a missing key fail, so sign-out must store false, not merely
        // remove the key.
        assertTrue(!prefs.getBoolean("key_is_login", true));
    }

    @Test
    public void backAndConnectingWithAutoMinimizeGoHome() {
        settings.edit().putBoolean("key__auto_minimize", true).commit();
        MainActivity main = StandIn.openMain(StandIn.signIn("demo", "123456")).get();
        // Both back paths start the home screen rather than closing; each is checked against its
        // own queued intent.
        main.onBackPressed();
        assertTrue(wentHome(main));
        main.findViewById(R.id.id_back).performClick();
        assertTrue(wentHome(main));

        requestIpAndWait(main);
        // Going home after the IP arrives is delayed; 1500 ms of virtual time is enough for it to
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(wentHome(main));
    }
}
