/*
 * Tests SigninActivity and its LoginResultCallback. The checks cover sign-in through
 * StandIn.signIn and what it stores in "com.stip", input checks and refusals shown in the prompt,
 * and failure replies. They also cover the start-up work (uncaught-exception handler, service
 * start, version check, root dialog), the auto-connect countdown and the toggle buttons. Tests
 * that build the screen themselves first store key_has_rooted as true, as if the root dialog had
 * been answered with OK. The start test leaves it unset so the dialog appears.
 */
package com.valtalio.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.stip.R;
import com.valtalio.device.MyService;
import com.valtalio.device.StandIn;
import com.valtalio.device.common.AppInitializer;
import com.valtalio.device.net.CardOrder;
import com.valtalio.device.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Reading SERVICE initializes StandIn's static state before any screen is built; the hash
        // value itself is unused.
        StandIn.SERVICE.hashCode();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.stip", 0);
    }

    @Test
    public void signInStoresTheOrderAndOpensMain() {
        Intent main = StandIn.signIn("demo", "123456");
        // signIn returns the intent that opens MainActivity, carrying the session's serialno,
        // which is also stored.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(prefs.getString("key_card_serialno", null), main.getStringExtra("serialno"));
        assertEquals("demo", prefs.getString("key_cardorder_name", null));
        assertEquals("static", prefs.getString("key_card_label", null));
        assertEquals(3, prefs.getInt("key_card_num", 0));
        // The device id stored at sign-in is what MainActivity later compares against; see
        // MainActivityTest.
        assertEquals(DeviceInfo.getSerialNumber(), prefs.getString("key_uuid", null));
        assertTrue(prefs.getBoolean("key_is_login", false));
    }

    @Test
    public void emptyOrRefusedSignInShowsWhy() {
        prefs.edit().putBoolean("key_has_rooted", true).commit();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        TextView prompt = signin.findViewById(R.id.id_login_prompt_msg);
        ((EditText) signin.findViewById(R.id.et_username)).setText("demo");
        // A name without a password is rejected at once with "wrong login account", which is why
        // no wait is needed here.
        signin.findViewById(R.id.btn_confirm_login).performClick();
        assertEquals("登录账号有误", prompt.getText().toString());

        ((EditText) signin.findViewById(R.id.et_password)).setText("wrong");
        signin.findViewById(R.id.btn_confirm_login).performClick();
        // A wrong password is refused later with "wrong account or password", and the screen stays
        // open.
        StandIn.waitFor("refusal", () -> prompt.getText().toString().equals("账号或密码错误"));
        assertFalse(signin.isFinishing());
    }

    @Test
    public void aReplyStillArrivesWhenTheCollectorRunsFirst() {
        prefs.edit().putBoolean("key_has_rooted", true).commit();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // The callback is called directly, with no call object; an IOException shows as "unknown
        // error".
        new LoginResultCallback(signin, CardOrder.class).onFailure(null, new IOException("unreachable"));
        // A garbage collection between the failure and the looper turn must not lose the posted
        // reply.
        System.gc();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unknown error", ((TextView) signin.findViewById(R.id.id_login_prompt_msg)).getText().toString());
    }

    @Test
    public void anErrorPageIsAFailedSignIn() throws IOException {
        prefs.edit().putBoolean("key_has_rooted", true).commit();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // An error page given as the response is handled like a failure, with the same message.
        new LoginResultCallback(signin, CardOrder.class).onResponse(null, StandIn.errorPage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unknown error", ((TextView) signin.findViewById(R.id.id_login_prompt_msg)).getText().toString());
    }

    @Test
    public void startShowsTheRootDialogStartsTheServiceAndChecksTheVersion() {
        // The handler is installed when the application starts, before any activity exists.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppInitializer);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // getNextStartedService removes and returns the service start made during setup.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.stip.myservice", started.getAction());
        // hasNewVersion is set by the version check on another thread, hence the wait.
        StandIn.waitFor("the version check", () -> signin.hasNewVersion);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Root检测", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Cancel closes the dialog and leaves key_has_rooted false.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("key_has_rooted", false));

        // OK goes on to the kernel init, which starts the auto-connect countdown.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_name_app_settings", 0).edit()
                .putBoolean("key_auto_conn", true).commit();
        // The dialog is opened again by hand. OK stores true, closes it and goes on to the kernel
        // init.
        signin.showRootDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(prefs.getBoolean("key_has_rooted", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView confirm = signin.findViewById(R.id.btn_confirm_login);
        // "Auto sign-in(3)" on the confirm button is the countdown's first step.
        StandIn.waitFor("the kernel init", () -> confirm.getText().toString().equals("自动登录(3)"));
    }

    /** Opens the sign-in screen with a stored order and auto-connect on, and waits for the countdown. */
    ActivityController<SigninActivity> countingDown() {
        // A stored order name and password, with auto-connect on, make the screen count down to
        // sign-in.
        prefs.edit().putBoolean("key_has_rooted", true).putString("key_cardorder_name", "demo")
                .putString("key_cardorder_password", "123456").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_name_app_settings", 0).edit()
                .putBoolean("key_auto_conn", true).commit();
        ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup();
        TextView confirm = controller.get().findViewById(R.id.btn_confirm_login);
        // The kernel init runs on its own thread, then the countdown starts.
        StandIn.waitFor("the countdown", () -> confirm.getText().toString().equals("自动登录(3)"));
        return controller;
    }

    @Test
    public void autoConnectCountsDownAndSignsIn() {
        SigninActivity signin = countingDown().get();
        // Three seconds of virtual time run the count out; sign-in then finishes the screen and
        // starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIn.waitFor("sign-in", signin::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() {
        ActivityController<SigninActivity> controller = countingDown();
        // Four seconds is past the three-second count; the prompt must still be hidden after the
        // screen is destroyed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, controller.get().findViewById(R.id.id_login_prompt_msg).getVisibility());
    }

    @Test
    public void toggleButtonsSetAndClearTheirSettings() {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("sp_name_app_settings", 0);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        RadioButton autoConn = signin.findViewById(R.id.id_auto_conn);
        RadioButton autoMinimize = signin.findViewById(R.id.id_rb_minimize);
        autoConn.performClick();
        autoMinimize.performClick();
        assertTrue(autoConn.isChecked() && settings.getBoolean("key_auto_conn", false));
        assertTrue(settings.getBoolean("key__auto_minimize", false));
        // A second click clears both the check and the setting, which a plain RadioButton click
        // would not undo, so the screen handles the toggle itself.
        autoConn.performClick();
        // The default true means the setting must be stored false, not just missing.
        assertFalse(autoConn.isChecked() || settings.getBoolean("key_auto_conn", true));
    }

    @Test
    public void aNewVersionReachesMainAndSettings() {
        Intent intent = StandIn.signIn("demo", "123456");
        // The version check during sign-in found a newer version and passes that on as an extra.
        assertTrue(intent.getBooleanExtra("hasNewVersion", false));
        MainActivity main = StandIn.openMain(intent).get();
        // The marker on the main screen's settings entry shows that a new version exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_point).getVisibility());
        main.findViewById(R.id.id_settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // Settings, opened with the intent from MainActivity, shows the new-version text.
        assertEquals(screen.getString(R.string.new_view_coming),
                ((TextView) screen.findViewById(R.id.id_new_version_coming)).getText().toString());
    }
}
