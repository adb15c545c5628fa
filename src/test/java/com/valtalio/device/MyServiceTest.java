/*
 * Each test builds a fresh MyService whose UI handler copies every message into shown. It then
 * feeds replies straight into a ConversationCallback around a ConversationPoller, as if the
 * heartbeat had answered. Messages are checked by their what code and text. Tests that end the
 * session wait for the release thread's final text before they finish.
 */
package com.valtalio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtalio.device.net.ChatInfo;
import com.valtalio.device.net.ResInfo;
import com.valtalio.device.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The heartbeat's replies and a failed release, as MyService hands them to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    MyService service;
    final List<Message> shown = new ArrayList<>();
    ConversationCallback heartbeat;

    @Before
    public void setUp() {
        // Touching SERVICE loads StandIn, which starts DeviceService and points the API host at it
        // before MyService is built.
        StandIn.SERVICE.hashCode();
        service = Robolectric.buildService(MyService.class).create().get();
        service.setUiHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies msg because the looper recycles the original once
                // handleMessage returns.
                shown.add(Message.obtain(msg));
            }
        });
        heartbeat = new ConversationCallback(new ConversationPoller(service), ChatInfo.class);
    }

    static ChatInfo reply(int status, long timestamp, long endtime) {
        // The interval is always 9000. reply(200, 2000, 2000) has a timestamp equal to the card's
        // endtime, which the expiry test expects to end the session, while a timestamp of 1000
        // against 2000 keeps it.
        return GsonUtil.getGson().fromJson("{\"retStatus\":" + status + ",\"nextReqInterval\":9000,"
                + "\"realdata\":{\"timestamp\":" + timestamp + "},\"cardorder\":{\"endtime\":" + endtime + "}}", ChatInfo.class);
    }

    /** Waits for a `what` message to the screen, takes it and those before it, and gives it. */
    Message last(int what) {
        StandIn.waitFor("message " + what, () -> shown.stream().anyMatch(m -> m.what == what));
        // Messages before the wanted one are discarded, so a later call only sees messages that
        // came after it.
        while (shown.get(0).what != what) {
            shown.remove(0);
        }
        return shown.remove(0);
    }

    /** Waits for the end of the IP's release, which runs on a thread of its own. */
    void waitForRelease() {
        StandIn.waitFor("the release", () -> shown.stream().anyMatch(m -> "IP已释放".equals(m.obj)));
    }

    @Test
    public void expiryEndsTheSession() {
        heartbeat.onSuccess(reply(200, 2000, 2000));
        // connected drops at once, while the release and its messages follow on another thread.
        assertFalse(service.connected);
        waitForRelease();
        assertEquals("使用到期,续费后使用", last(1004).obj);
    }

    @Test
    public void after405TheSerialIsResetOnceThenTheConnectionTimesOut() {
        heartbeat.onError(new com.valtalio.device.common.ApiException("down"));
        heartbeat.onSuccess(reply(405, 0, 0));
        assertTrue(service.connected);
        // The reset's reply reaches the screen as an empty progress text.
        last(1002);
        heartbeat.onSuccess(reply(405, 0, 0));
        assertFalse(service.connected);
        waitForRelease();
        assertEquals("连接超时", last(1007).obj);
    }

    @Test
    public void serviceErrorStopsAndAnErrorThenAReplyRecovers() {
        heartbeat.onError(new com.valtalio.device.common.ApiException("down"));
        heartbeat.onSuccess(reply(200, 1000, 2000));
        // 9000 is the interval every reply() carries, so this shows the reply's interval was
        // adopted.
        assertEquals(9000, service.reqInterval);
        assertFalse(service.connectionLost);
        last(1006);

        heartbeat.onSuccess(reply(500, 1000, 2000));
        assertEquals("服务异常", last(1005).obj);
        assertFalse(service.connected);
        waitForRelease();
    }

    @Test
    public void anErrorPageMarksTheLinkLost() throws IOException {
        // A 200 reply whose body is HTML, not JSON, must mark the link lost, even with no call
        // object.
        heartbeat.onResponse(null, StandIn.errorPage());
        assertTrue(service.connectionLost);
    }

    @Test
    public void aFailedReleaseSaysSo() {
        // A transport failure of the release call reports 1009 and still ends with the released
        // text that waitForRelease waits for.
        new ReleaseCallback(service, ResInfo.class).onFailure(null, new IOException("unreachable"));
        last(1009);
        waitForRelease();
    }
}
