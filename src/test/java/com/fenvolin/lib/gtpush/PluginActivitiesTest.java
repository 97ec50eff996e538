/*
 * Builds, with Robolectric, the activities that the push SDKs start, and checks what each one does
 * once set up. OfflineActivity turns a payload extra into a handled GETUI_PLUS message plus a
 * local click broadcast, and finishes. WakkEachActivity logs its creation and keeps normal theme
 * and start-for-result behaviour. HelpActivity passes its intent on and finishes. Each test starts
 * the plugin and the event recorder first.
 */
package com.fenvolin.lib.gtpush;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.push.PushTestSupport;
import com.xiaomi.mipush.sdk.help.HelpActivity;
import com.xiaomi.mipush.sdk.o;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 10 and 11: the activities that the Getui and MiPush SDKs start. */
@RunWith(RobolectricTestRunner.class)
public class PluginActivitiesTest {

    /**
     * t is 2 and the sound is empty; the same text must come back unchanged in the click
     * broadcast.
     */
    private static final String PAYLOAD = "{\"title\":\"Sale\",\"description\":\"Half price\",\"t\":\"2\",\"sound\":\"\"}";

    private Application app;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.startPlugin();
        app = RuntimeEnvironment.getApplication();
        events = PushTestSupport.recordEvents();
    }

    @Test
    public void offlineNotificationClickIsReportedHandledAndBroadcast() throws Exception {
        // Declared final so the anonymous receiver can add to it; the receiver listens only on the
        // local broadcast manager.
        final List<Intent> clicks = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clicks.add(intent);
            }
        }, new IntentFilter("com.fenvolin.jalbelor.action.PUSH_NOTIFICATION_ONCLICK"));

        // setup runs the full create, start and resume sequence, and the payload extra is what the
        // activity reads.
        OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class,
                new Intent(app, OfflineActivity.class).putExtra("payload", PAYLOAD)).setup().get();
        PushTestSupport.settle();

        assertTrue(activity.isFinishing());
        // The click is handled as GETUI_PLUS: arrival, then shown.
        assertEquals(Arrays.asList("arrived:GETUI_PLUS", "shown:GETUI_PLUS"), events);
        // A click posts no notification, but the message is still saved with channel GETUI_PLUS
        // and broadcast once with its payload and channel name.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        JSONArray saved = new JSONArray(WDPreferenceUtils.loadString(app, "debug_push", "debug_push_data", "[]"));
        assertEquals("GETUI_PLUS", saved.getJSONObject(0).getString("channel"));
        assertEquals(1, clicks.size());
        assertEquals(PAYLOAD, clicks.get(0).getStringExtra("pushData"));
        assertEquals("GETUI_PLUS", clicks.get(0).getStringExtra("pushChannel"));
    }

    @Test
    public void offlineActivityWithoutPayloadOnlyLogs() throws Exception {
        // No payload extra at all: the activity still finishes, and the event list stays empty.
        OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        PushTestSupport.settle();
        assertTrue(activity.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void wakeActivityHandsItselfToGetuiAndKeepsPresenterHooks() {
        WakkEachActivity activity = Robolectric.buildActivity(WakkEachActivity.class).setup().get();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GTServiceManager")) {
            logged.add(item.msg);
        }
        // Creation is logged exactly once under GTServiceManager, with the activity's class name.
        assertEquals(Arrays.asList("onActivityCreate " + WakkEachActivity.class.getName()), logged);

        // Theme and startActivityForResult behave as for a plain activity: the set theme id reads
        // back, and the very same intent object is started.
        activity.setTheme(android.R.style.Theme_Black);
        assertEquals(android.R.style.Theme_Black, activity.getThemeResId());
        Intent next = new Intent("com.fenvolin.action.NEXT");
        activity.startActivityForResult(next, 3);
        assertSame(next, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void miPushHelpActivityHandsItsIntentToTheSdkAndFinishes() {
        // The payload extra is what the check after setup looks for once the activity has passed
        // its intent on.
        Intent intent = new Intent(app, HelpActivity.class).putExtra("mipush_payload", "p1");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("p1", o.getLastIntent().getStringExtra("mipush_payload"));
        assertTrue(activity.isFinishing());
    }
}
