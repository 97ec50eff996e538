/*
 * Drives received payloads through PushHelper.onReceivePushData and checks what happens to each
 * message: posted notifications on the shadow notification manager, callback events, sent
 * statistics and the saved debug list. setUp starts the plugin before it looks up the notification
 * manager and starts the event recorder. receive always settles pending work, so every assertion
 * sees the finished result. Payloads are JSON text with a title, a description, a tag t and a
 * sound. The description is a marker that shows which message a notification or debug entry came
 * from.
 */
package com.fenvolin.jalbelor.push.init;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.push.R;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.fenvolin.lib.push.PushTestSupport;
import com.iflytek.cloud.SpeechSynthesizer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules PushInitTask applies to a received message (job 6). */
@RunWith(RobolectricTestRunner.class)
public class PushNotifyTest {

    private Application app;
    /**
     * Robolectric gives each test a fresh application, so this shadow's size counts only
     * notifications posted during the current test.
     */
    private ShadowNotificationManager notifications;
    /**
     * Callback events as "name:CHANNEL" strings in arrival order; tests compare them as exact
     * lists, so they clear the list between phases.
     */
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.startPlugin();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        events = PushTestSupport.recordEvents();
    }

    /**
     * Delivers the payload as a GETUI message with the last flag false, then settles so that
     * notifications, events and saved data are complete before the caller asserts.
     */
    private void receive(String payload) throws Exception {
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI, payload, false);
        PushTestSupport.settle();
    }

    /**
     * Builds the JSON by plain concatenation with no escaping, so arguments must not contain
     * quotes or backslashes; e.g. payload("10", "", "first") gives
     * {"title":"Title","description":"first","t":"10","sound":""}.
     */
    private static String payload(String t, String sound, String description) {
        return "{\"title\":\"Title\",\"description\":\"" + description + "\",\"t\":\"" + t + "\",\"sound\":\"" + sound + "\"}";
    }

    /**
     * Reads the list stored in file debug_push under key debug_push_data; the "[]" default makes
     * an empty store parse as an empty array.
     */
    private JSONArray debugList() throws Exception {
        return new JSONArray(WDPreferenceUtils.loadString(app, "debug_push", "debug_push_data", "[]"));
    }

    @Test
    public void tagTenIsDroppedWhileLoggedOutAndKeepsOneIdWhileLoggedIn() throws Exception {
        // Snapshot of the statistics count, so the contains check below searches only events sent
        // by this test.
        int statistics = SendStatisticsLog.getSentEvents().size();
        // While logged out, a tag 10 message posts nothing, and flurry_880012 is sent in its
        // place.
        receive(payload("10", "", "first"));
        assertEquals(0, notifications.size());
        assertTrue(SendStatisticsLog.getSentEvents().subList(statistics, SendStatisticsLog.getSentEvents().size())
                .contains(R.string.flurry_880012));

        // Logs the account in by writing the flag straight into its preferences file; commit
        // writes synchronously, so the flag is stored before the next receive.
        app.getSharedPreferences("shared_storage_account", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_unit_account_isLogin", true).commit();
        receive(payload("10", "", "second"));
        receive(payload("10", "", "third"));
        // Two tag 10 messages leave one notification because both use the fixed id 2147483642, so
        // the later one replaces the earlier and its text is "third".
        assertEquals(1, notifications.size());
        assertEquals("third", notifications.getNotification(2147483642).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachNotificationReportsItsOwnDataWhenDismissed() throws Exception {
        receive(payload("1", "", "older"));
        receive(payload("1", "", "newer"));
        // Each delete intent must carry a pushData extra that contains its own notification's
        // description, which fails if the newer message's data ended up on the older notification.
        for (Notification notification : notifications.getAllNotifications()) {
            assertTrue(shadowOf(notification.deleteIntent).getSavedIntent().getStringExtra("pushData")
                    .contains(notification.extras.getString(Notification.EXTRA_TEXT)));
        }
    }

    @Test
    public void incompleteOrBrokenDataIsAParseError() throws Exception {
        // An empty description still counts as incomplete: arrival is reported first, then the
        // parse error.
        receive(payload("1", "", ""));
        assertEquals(Arrays.asList("arrived:GETUI", "parseError:GETUI"), events);
        // An incomplete message is still saved for debugging; a missing title stops before that.
        assertEquals(1, debugList().length());

        // Clearing between phases keeps each exact-list check limited to one message.
        events.clear();
        receive("{\"description\":\"no title\",\"t\":\"1\",\"sound\":\"\"}");
        assertEquals(Arrays.asList("arrived:GETUI", "parseError:GETUI"), events);
        assertEquals(1, debugList().length());

        events.clear();
        // Text that is not JSON reports a parse error both before and after the arrival, three
        // events in all, and posts nothing.
        receive("not json");
        assertEquals(Arrays.asList("parseError:GETUI", "arrived:GETUI", "parseError:GETUI"), events);
        assertEquals(0, notifications.size());
    }

    @Test
    public void soundChoosesTheChannelAndAnOrderIsSpoken() throws Exception {
        receive(payload("1", "wd_groupBell.caf", "bell"));
        receive(payload("1", "", "plain"));
        receive(payload("1", "wd_order_new.caf", "order"));
        // Maps each notification's description to its channel id, because the order of
        // getAllNotifications is not relied on.
        Map<String, String> channels = new HashMap<>();
        for (Notification notification : notifications.getAllNotifications()) {
            channels.put(notification.extras.getString(Notification.EXTRA_TEXT), notification.getChannelId());
        }
        // A non-empty sound gives channel_id_order followed by the sound file name; an empty sound
        // goes to channel_id_other.
        assertEquals("channel_id_orderwd_groupBell.caf", channels.get("bell"));
        assertEquals("channel_id_other", channels.get("plain"));
        assertEquals("channel_id_orderwd_order_new.caf", channels.get("order"));
        // The channel_id_other channel has a sound set, while the channel for wd_order_new.caf has
        // none.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel_id_other").getSound());
        assertNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel_id_orderwd_order_new.caf").getSound());
        // The wd_order_new.caf message makes the synthesizer speak this fixed text, not the
        // payload's description.
        assertEquals("\u4f60\u6709\u4e00\u4e2a\u5fae\u5e97\u65b0\u8ba2\u5355", SpeechSynthesizer.getSynthesizer().getSpokenText());
    }

    @Test
    public void debugListKeepsTheNewestFirstAndTrimsTo20OnThe41st() throws Exception {
        // Sends 41 GETUI_PLUS messages with the last flag true, settling after each so the list
        // grows by one entry at a time.
        for (int i = 1; i <= 41; i++) {
            PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI_PLUS, payload("1", "", "m" + i), true);
            PushTestSupport.settle();
            // At 40 entries nothing has been trimmed yet; the 41st message cuts the list down to
            // 20.
            if (i == 40) {
                assertEquals(40, debugList().length());
            }
        }
        JSONArray list = debugList();
        assertEquals(20, list.length());
        // Newest first: index 0 holds m41 and index 19 holds m22, so the kept 20 run from m41 down
        // to m22, and m1 to m21 are gone.
        assertTrue(list.getJSONObject(0).getString("data").contains("m41"));
        assertTrue(list.getJSONObject(19).getString("data").contains("m22"));
    }
}
