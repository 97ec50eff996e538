/*
 * Calls GeTuiIntentService's callbacks directly with Getui message objects and checks what follows
 * from them: stored client ids, tag-setting intents the service starts for itself, backend
 * uploads, notifications, speech, broadcasts, the debug list and the data given to installed
 * plugins. Each test gets a service built by Robolectric and an event recorder started after the
 * plugin. PushTestSupport.settle runs pending work, the main looper is advanced by hand for the
 * delayed upload, and a local PushBackendServer, whose URL goes into the kdnetwork.base.url
 * property, receives the uploads. Service intents are read one at a time through nextSetTagIntent,
 * which consumes them.
 */
package com.fenvolin.lib.gtpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.gmspush.PushBackendServer;
import com.fenvolin.jalbelor.base.application.PluginApplication;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.push.R;
import com.fenvolin.jalbelor.push.api.WDPushData;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.fenvolin.lib.push.PushTestSupport;
import com.iflytek.cloud.SpeechSynthesizer;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.install.Installer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 7 and 9: what the Getui SDK hands GeTuiIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiIntentServiceTest {

    /**
     * The title is URL-encoded (%20) and is expected to show decoded as "New order"; t is 3, the
     * sound selects a channel, and voice.content is the text the test expects to be spoken.
     */
    private static final String PAYLOAD = "{\"title\":\"New%20order\",\"description\":\"Order 7 paid\",\"t\":\"3\","
            + "\"sound\":\"wd_jingle.caf\",\"voice\":{\"content\":\"Order seven\"}}";

    private Application app;
    private GeTuiIntentService service;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.startPlugin();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(GeTuiIntentService.class);
        events = PushTestSupport.recordEvents();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private JSONArray debugList() throws Exception {
        return new JSONArray(WDPreferenceUtils.loadString(app, "debug_push", "debug_push_data", "[]"));
    }

    /**
     * Takes the next started-service intent and, if there is one, checks that it targets
     * GeTuiIntentService; null means no service was started. Each call consumes one intent, so
     * tests also call it to drain intents they don't inspect.
     */
    private Intent nextSetTagIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            assertEquals(GeTuiIntentService.class.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    @Test
    public void clientIdIsSavedTaggedAndUploadedFiveSecondsLater() throws Exception {
        PushBackendServer backEnd = new PushBackendServer();
        // Points network calls at the local server through a JVM-wide property; the finally block
        // stops the server whatever happens.
        System.setProperty("kdnetwork.base.url", backEnd.baseUrl());
        try {
            // Tags set before any client id start no service, because no channel has a token yet.
            KDPushManager.getInstance(app).setTags(Arrays.asList("vip"));
            assertNull(nextSetTagIntent());

            // Receiving a client id stores it as the GETUI token, reports it as changed (true in
            // the event), enables the channel and starts a tag intent for the "vip" tag set
            // earlier.
            service.onReceiveClientId(app, "cid-5");
            PushTestSupport.settle();
            assertEquals("cid-5", KDPushManager.getInstance(app).getToken(PushConstants.PushType.GETUI));
            assertEquals(Collections.singletonList("token:GETUI:true"), events);
            assertTrue(PushHelper.isPushEnabled(app, PushConstants.PushType.GETUI));
            SetTagCmdMessage tagResult = (SetTagCmdMessage) nextSetTagIntent().getSerializableExtra(GTIntentService.EXTRA_MESSAGE);
            // The tag result carries code "0", the code that the logging test pairs with its
            // success text.
            assertEquals("0", tagResult.getCode());

            // The upload waits: nothing reaches the server until the main looper is advanced five
            // seconds, after which exactly one request arrives with the token under report type
            // 3001.
            assertEquals(0, backEnd.getRequestCount());
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            PushTestSupport.await(() -> backEnd.getRequestCount() == 1);
            assertEquals("cid-5", backEnd.getUpload(3001).getString("token"));

            // The same id again is reported unchanged, and neither tagged nor uploaded again.
            service.onReceiveClientId(app, "cid-5");
            PushTestSupport.settle();
            assertEquals(Arrays.asList("token:GETUI:true", "token:GETUI:false"), events);
            assertNull(nextSetTagIntent());
        } finally {
            backEnd.stop();
        }
    }

    @Test
    public void emptyClientIdIsIgnored() throws Exception {
        service.onReceiveClientId(app, "");
        PushTestSupport.settle();
        assertNull(KDPushManager.getInstance(app).getToken(PushConstants.PushType.GETUI));
        assertTrue(events.isEmpty());
    }

    /**
     * Records every object passed to update, so the test can see what reaches an installed plugin
     * through the observer call.
     */
    static class PluginObserver extends PluginApplication {
        final List<Object> received = new ArrayList<>();

        @Override
        public void update(Observable observable, Object data) {
            received.add(data);
        }
    }

    @Test
    public void transparentMessageIsNotifiedSpokenBroadcastSavedAndHandedToPlugins() throws Exception {
        PluginObserver plugin = new PluginObserver();
        // The observer is installed through a Bundle before the message arrives; the statistics
        // index is taken after installing.
        Installer.getInstance().install(new Bundle(plugin));
        int statistics = SendStatisticsLog.getSentEvents().size();

        service.onReceiveMessageData(app, new GTTransmitMessage("task-1", PAYLOAD.getBytes(StandardCharsets.UTF_8)));
        PushTestSupport.settle();

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // The URL-encoded title shows decoded, with %20 turned into a space.
        assertEquals("New order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 7 paid", notification.extras.getString(Notification.EXTRA_TEXT));
        // Channel id is channel_id_order followed by the sound name, as for any non-empty sound.
        assertEquals("channel_id_orderwd_jingle.caf", notification.getChannelId());
        assertEquals(Arrays.asList("arrived:GETUI", "shown:GETUI"), events);
        assertEquals("Order seven", SpeechSynthesizer.getSynthesizer().getSpokenText());
        assertTrue(SendStatisticsLog.getSentEvents().subList(statistics, SendStatisticsLog.getSentEvents().size())
                .contains(R.string.flurry_880015));
        // The first broadcast sent is the push receive action.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.qualator.push.action.push.receive", broadcast.getAction());
        assertEquals(1, debugList().length());
        assertEquals("GETUI", debugList().getJSONObject(0).getString("channel"));
        // The debug entry keeps the raw payload, title still encoded, together with its channel
        // name.
        assertEquals(PAYLOAD, debugList().getJSONObject(0).getString("data"));

        assertEquals(1, plugin.received.size());
        WDPushData data = (WDPushData) plugin.received.get(0);
        assertEquals(PushConstants.PushType.GETUI, data.getPushType());
        assertEquals(PAYLOAD, data.getPushData());
        // A message received as transparent data reaches plugins with its type, its raw text and
        // hasNotified false.
        assertFalse(data.isHasNotified());

        // The same payload again is dropped.
        service.onReceiveMessageData(app, new GTTransmitMessage("task-1", PAYLOAD.getBytes(StandardCharsets.UTF_8)));
        PushTestSupport.settle();
        // The repeat posts nothing, saves nothing, and its last event is ignored.
        assertEquals(1, notifications().size());
        assertEquals(1, debugList().length());
        assertEquals("ignored:GETUI", events.get(events.size() - 1));
    }

    @Test
    public void notificationArrivedIsShownAndClickIsHandledAsNotified() throws Exception {
        // Arrival and click are each reported as shown, neither posts a notification, and together
        // they add only one debug entry.
        service.onNotificationMessageArrived(app, new GTNotificationMessage(PAYLOAD));
        service.onNotificationMessageClicked(app, new GTNotificationMessage(PAYLOAD));
        PushTestSupport.settle();

        assertEquals(Arrays.asList("shown:GETUI", "shown:GETUI"), events);
        assertTrue(notifications().isEmpty());
        assertEquals(1, debugList().length());
    }

    @Test
    public void setTagResultIsLoggedWithTheTextForItsCode() throws Exception {
        // A client id comes first so that setTags has a channel to act on; the intent started by
        // receiving the id is drained, so the next one read is from setTags.
        service.onReceiveClientId(app, "cid-9");
        PushTestSupport.settle();
        nextSetTagIntent();
        KDPushManager.getInstance(app).setTags(Arrays.asList("vip"));
        // Each tag intent is run through a freshly built service with start ids 1 and 2, and the
        // service then logs the setTag result under the Getui tag.
        Robolectric.buildService(GeTuiIntentService.class, nextSetTagIntent()).create().startCommand(0, 1);
        List<String> tooMany = new ArrayList<>();
        // 201 tags, which the test expects to come back with code 20001.
        for (int i = 0; i < 201; i++) {
            tooMany.add("tag" + i);
        }
        KDPushManager.getInstance(app).setTags(tooMany);
        Robolectric.buildService(GeTuiIntentService.class, nextSetTagIntent()).create().startCommand(0, 2);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Getui")) {
            if (item.msg.startsWith("setTag result")) {
                // Keeps the message from "code" onward, dropping any prefix before it.
                logged.add(item.msg.substring(item.msg.indexOf("code")));
            }
        }
        // Each code is logged with its own fixed text, compared here as escaped strings.
        assertEquals(Arrays.asList("code = 0, text = \u8bbe\u7f6e\u6807\u7b7e\u6210\u529f",
                "code = 20001, text = \u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag\u6570\u91cf\u8fc7\u5927, "
                        + "\u6700\u5927\u4e0d\u80fd\u8d85\u8fc7200\u4e2a"), logged);
    }
}
