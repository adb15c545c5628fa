/*
 * Robolectric tests of app-wide behaviour: the crash handler, the device-info and test screens,
 * and how the two launchers start an activity for a result. The crash test calls the process's
 * default uncaught-exception handler directly, so it depends on that handler having been installed
 * for the test Application.
 */
package com.valtalio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalio.device.test.TestActivity;
import com.valtalio.device.ui.RecordnfoActivity;
import com.yanzhenjie.permission.launcher.ActivityIntentLauncher;
import com.yanzhenjie.permission.launcher.ContextIntentLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void aCrashShowsTheToastAndEndsTheApp() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The toast comes from the thread the handler started, so after the kill is checked,
        // StandIn.waitFor idles the main looper until that text is the latest toast.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        StandIn.waitFor("the toast", () -> "很抱歉,程序出现异常,即将退出".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the root view of the screen's layout, so each screen checked here must use a TextView
     * as its root, or the cast fails.
     */
    static String layoutText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void theDeviceInfoAndTestScreensOpen() {
        assertEquals("设备信息", layoutText(Robolectric.buildActivity(RecordnfoActivity.class).setup().get()));
        assertEquals("测试", layoutText(Robolectric.buildActivity(TestActivity.class).setup().get()));
    }

    @Test
    public void launchersStartForAResultOnlyFromAnActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(RecordnfoActivity.class).setup().get();
        Intent intent = new Intent(app, TestActivity.class);
        new ActivityIntentLauncher(activity).startActivityForResult(intent, 7);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals(intent, forResult.intent);

        // Outside an activity, Android asks for a new task.
        Intent newTask = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From the Application, the launcher drops the request code, so the intent shows up as a
        // plain started activity with the NEW_TASK flag kept.
        new ContextIntentLauncher(app).startActivityForResult(newTask, 8);
        assertEquals(newTask, shadowOf(app).getNextStartedActivity());
        // Given an activity as its context, the same launcher keeps the request code.
        new ContextIntentLauncher(activity).startActivityForResult(intent, 9);
        assertEquals(9, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
