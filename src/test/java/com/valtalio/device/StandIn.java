/*
 * Test helper shared by the Robolectric tests. Loading the class starts DeviceService once per JVM
 * and sets api.host, so any test that touches it talks to that local service. signIn drives the
 * sign-in screen and returns the intent that openMain expects, so tests sign in first and then
 * open the main screen with its service bound. waitFor keeps the main looper moving while worker
 * threads and HTTP calls finish.
 */
package com.valtalio.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.stip.R;
import com.valtalio.device.net.Api;
import com.valtalio.device.ui.MainActivity;
import com.valtalio.device.ui.SigninActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubs.DeviceService;

/**
 * The device-service stand-in of stubs/, started once for the test JVM, with Api.HOST pointed at
 * it; and what the tests do as the user and as Android's host.
 */
public final class StandIn {

    public static final DeviceService SERVICE = start();

    static DeviceService start() {
        try {
            // Port 0 lets the system pick a free port, read back through port(); the data path is
            // relative to the working directory, so tests must run where stubs/ lies.
            DeviceService service = DeviceService.start(0, Paths.get("stubs/service-data.txt"));
            System.setProperty("api.host", "http://127.0.0.1:" + service.port());
            return service;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads and HTTP calls go on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline of 15 seconds; a condition already true returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling runs what worker threads posted to the main looper, and the 20 ms sleep gives
            // them time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in on the sign-in screen and returns the intent that opens MainActivity. */
    public static Intent signIn(String name, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the rooted-dialog flag keeps that dialog from interrupting sign-in; commit
        // writes it before the activity is built.
        app.getSharedPreferences("com.stip", 0).edit().putBoolean("key_has_rooted", true).commit();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.et_username)).setText(name);
        ((EditText) signin.findViewById(R.id.et_password)).setText(password);
        signin.findViewById(R.id.btn_confirm_login).performClick();
        // LoginResultCallback finishes the activity on success, so isFinishing marks the reply's
        // arrival; a failed sign-in ends in this wait's timeout.
        waitFor("sign-in", signin::isFinishing);
        return shadowOf(signin).getNextStartedActivity();
    }

    /**
     * Opens MainActivity with MyService bound to it, as Android binds them. A signed-in service
     * releases the IP as it starts, on a thread of its own whose last step tells the screen; until
     * the screen binds, that word comes here and is waited for.
     */
    public static ActivityController<MainActivity> openMain(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Read before the service starts, because only a signed-in service releases the IP and
        // sends the released text.
        boolean signedIn = app.getSharedPreferences("com.stip", 0).getBoolean("key_is_login", false);
        ServiceController<MyService> starting = Robolectric.buildService(MyService.class);
        List<Object> told = new ArrayList<>();
        // The handler is set before create, so messages sent during onCreate are collected in
        // told.
        starting.get().setUiHandler(new Handler(Looper.getMainLooper(), message -> told.add(message.obj)));
        MyService service = starting.create().get();
        // When not signed in there is nothing to wait for, and the condition holds at once.
        waitFor("the release", () -> !signedIn || told.contains("IP已释放"));
        // Robolectric then answers MainActivity's bindService with this service's binder, tying
        // the screen to the instance just created.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyService.class), service.onBind(intent));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The connection to the service arrives on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A 200 reply whose body is an HTML page, as a proxy or a busy server may send. */
    public static Response errorPage() {
        // Api.HOST is only the URL the Response's request must carry; no network call is made.
        return new Response.Builder().request(new Request.Builder().url(Api.HOST).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html>busy</html>")).build();
    }
}
