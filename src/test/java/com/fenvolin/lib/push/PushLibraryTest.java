/*
 * Calls KDPushManager, PushHelper and the token storage directly. It covers tags, tokens, report
 * types, fail tags, channel support and enable flags, the ch rule that drops some payloads,
 * duplicate dropping and throttled token reports. setUp starts the plugin and the event recorder
 * before any call. payload builds messages whose description joins t and ch, so each notification
 * text differs, and notificationCount reads how many are posted.
 */
package com.fenvolin.lib.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvolin.gmspush.PushBackendServer;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14, and the rules the push library applies to tokens and messages. */
@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest {

    private Application app;
    private KDPushManager manager;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.startPlugin();
        app = RuntimeEnvironment.getApplication();
        manager = KDPushManager.getInstance(app);
        events = PushTestSupport.recordEvents();
    }

    private int notificationCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /**
     * ch is written as a JSON number, not a string; e.g. payload("1", 2) gives description "D12",
     * t "1" and ch 2.
     */
    private static String payload(String t, int ch) {
        return "{\"title\":\"T\",\"description\":\"D" + t + ch + "\",\"t\":\"" + t + "\",\"sound\":\"\",\"ch\":" + ch + "}";
    }

    @Test
    public void managerSetsTagsOnChannelsWithATokenAndReadsTokensAndTypes() throws Exception {
        // With no token yet, setting tags starts no service.
        manager.setTags(Arrays.asList("a"));
        assertNull(shadowOf(app).getNextStartedService());
        // Receiving a GETUI token starts a service, and each later setTags call starts another.
        PushHelper.onReceivePushToken(app, PushConstants.PushType.GETUI, "cid-13");
        assertNotNull(shadowOf(app).getNextStartedService());
        manager.setTags(Arrays.asList("b", "c"));
        assertNotNull(shadowOf(app).getNextStartedService());
        // getTags returns the latest list, which replaces the earlier one.
        assertEquals(Arrays.asList("b", "c"), manager.getTags(app));

        assertEquals("cid-13", manager.getToken(PushConstants.PushType.GETUI));
        assertEquals(Collections.singletonList(new TokenInfo(PushConstants.PushType.GETUI, "cid-13")), manager.getTokens());
        // Both Getui channels report as 3001; each other channel has its own number.
        assertEquals(3001, manager.getReportPushType(PushConstants.PushType.GETUI));
        assertEquals(3001, manager.getReportPushType(PushConstants.PushType.GETUI_PLUS));
        assertEquals(2001, manager.getReportPushType(PushConstants.PushType.XIAOMI));
        assertEquals(3002, manager.getReportPushType(PushConstants.PushType.XINGE));
        assertEquals(2002, manager.getReportPushType(PushConstants.PushType.HW));
        assertEquals(2003, manager.getReportPushType(PushConstants.PushType.MZ));
        // The debug flag is static, so it is set back to false to leave other tests unaffected.
        KDPushManager.setDebug(true);
        assertTrue(KDPushManager.isDebug());
        KDPushManager.setDebug(false);

        // Unregistering clears the init state and turns the Getui PushManager off.
        manager.unregisterPushChannel();
        assertFalse(manager.hasInit());
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
    }

    @Test
    public void helperEventsReachCallbacksAndFlagsAndFailTagsAreStored() {
        // Deleted and ignored calls reach the callbacks in call order, each tagged with its
        // channel.
        PushHelper.onPushMessageDeleted(app, PushConstants.PushType.GETUI_PLUS, "m1");
        PushHelper.onPushMessageIgnored(app, PushConstants.PushType.GETUI, "m2");
        assertEquals(Arrays.asList("deleted:GETUI_PLUS", "ignored:GETUI"), events);

        // Fail tags form a per-channel list: adding x and y and then removing x leaves only y.
        PushHelper.putFailTag(app, PushConstants.PushType.GETUI, "x");
        PushHelper.putFailTag(app, PushConstants.PushType.GETUI, "y");
        PushHelper.removeFailTag(app, PushConstants.PushType.GETUI, "x");
        assertEquals(Collections.singletonList("y"), TagStorage.getFailTags(app, PushConstants.PushType.GETUI));

        // Channel support for XIAOMI is off until it is set.
        assertFalse(PushHelper.isPushChannelSupport(app, PushConstants.PushType.XIAOMI));
        PushHelper.setPushChannelSupport(app, PushConstants.PushType.XIAOMI, true);
        assertTrue(PushHelper.isPushChannelSupport(app, PushConstants.PushType.XIAOMI));

        assertEquals(Arrays.asList(PushConstants.PushType.GETUI_PLUS, PushConstants.PushType.GETUI),
                PushHelper.getRegisterChannels(app));
        // Enabled counts only for a registered channel.
        PushHelper.setPushEnable(app, PushConstants.PushType.XIAOMI, true);
        assertFalse(PushHelper.isPushEnabled(app, PushConstants.PushType.XIAOMI));
        // GETUI_PLUS is registered but starts disabled, so it needs its own setPushEnable call.
        assertFalse(PushHelper.isPushEnabled(app, PushConstants.PushType.GETUI_PLUS));
        PushHelper.setPushEnable(app, PushConstants.PushType.GETUI_PLUS, true);
        assertTrue(PushHelper.isPushEnabled(app, PushConstants.PushType.GETUI_PLUS));
    }

    @Test
    public void payloadsAreIgnoredByChWhileTheNotificationChannelIsOpen() throws Exception {
        // With GETUI_PLUS enabled, GETUI messages with ch 2 or ch 0 post nothing.
        PushHelper.setPushEnable(app, PushConstants.PushType.GETUI_PLUS, true);
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI, payload("1", 2), false);
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI, payload("1", 0), false);
        PushTestSupport.settle();
        assertEquals(0, notificationCount());

        // The test expects both of these to post, so ch 3, and t 8787 even with ch 2, each escape
        // the drop.
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI, payload("1", 3), false);
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI, payload("8787", 2), false);
        PushTestSupport.settle();
        assertEquals(2, notificationCount());

        // A notification channel's own messages are never ignored by ch.
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI_PLUS, payload("1", 1), false);
        PushTestSupport.settle();
        assertEquals(3, notificationCount());
    }

    @Test
    public void repeatsAreDroppedOnlyOnThePayloadChannel() throws Exception {
        // The test expects GETUI_PLUS to post both copies, while the same text on GETUI posts
        // nothing and is reported as ignored.
        String message = payload("2", 1);
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI_PLUS, message, false);
        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI_PLUS, message, false);
        PushTestSupport.settle();
        assertEquals(2, notificationCount());

        PushHelper.onReceivePushData(app, PushConstants.PushType.GETUI, message, false);
        PushTestSupport.settle();
        assertEquals(2, notificationCount());
        assertEquals("ignored:GETUI", events.get(events.size() - 1));
    }

    @Test
    public void aReportWithoutDelegateFailsToTheCaller() throws Exception {
        // A token is saved and the current channels are registered again with a default
        // configuration, so reportToken has a token to work with.
        TokenProvider.saveToken(app, PushConstants.PushType.GETUI, "cid-c");
        manager.registerPushChannel(manager.getRegisteredPushChannels(), new PushConfiguration.Builder().build());
        final List<String> failures = new ArrayList<>();
        // With a null first argument the report fails back to this callback, and exactly one
        // failure is expected.
        manager.reportToken(null, new IReportTokenCallback() {
            @Override
            public void onReportTokenSuccess() {
            }

            @Override
            public void onReportTokenFail(String errMsg) {
                failures.add(errMsg);
            }
        });
        PushTestSupport.settle();
        assertEquals(1, failures.size());
    }

    @Test
    public void reportsAreThrottledForFiveDaysExceptRetries() throws Exception {
        // With no token saved, the report only raises the noToken event.
        PushHelper.reportToken(app, false);
        assertEquals(Collections.singletonList("noToken"), events);

        PushBackendServer backEnd = new PushBackendServer();
        System.setProperty("kdnetwork.base.url", backEnd.baseUrl());
        try {
            TokenProvider.saveToken(app, PushConstants.PushType.GETUI, "cid-a");
            PushHelper.reportToken(app, false);
            // A stored time under key_lost_report_token becomes positive once a report has run, so
            // the test waits on that instead of sleeping a fixed time.
            PushTestSupport.await(() -> PrefsStorage.getLong(app, "key_lost_report_token") > 0);
            assertEquals(1, backEnd.getRequestCount());

            // Within the throttle, neither a repeat nor the new token cid-b makes a request; the
            // short sleep gives any stray request time to arrive before the count is checked.
            PushHelper.reportToken(app, false);
            TokenProvider.saveToken(app, PushConstants.PushType.GETUI, "cid-b");
            PushHelper.reportToken(app, false);
            PushTestSupport.settle();
            Thread.sleep(300);
            assertEquals(1, backEnd.getRequestCount());

            // Passing true gets past the throttle, and the upload carries the newest token, cid-b,
            // under 3001.
            PushHelper.reportToken(app, true);
            PushTestSupport.await(() -> backEnd.getRequestCount() == 2);
            assertEquals("cid-b", backEnd.getUpload(3001).getString("token"));
        } finally {
            backEnd.stop();
        }
    }
}
