/*
 * Starts the push plug-in under Robolectric against a local back end before each test. It checks
 * what the plug-in wires up: two Getui channels in order, the lifecycle callbacks, the token
 * reporter, the push handler and push_service. Helpers feed a client id through
 * GeTuiIntentService, mark a user as logged in through the account preferences and an HTTP header,
 * or make uploads fail by pointing the base URL at a wrong path. The tests drive token reports
 * through the service and through local broadcasts, read what the back end received, and check
 * that a destroyed plug-in reacts to nothing.
 */
package com.fenvolin.jalbelor.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.android.kdnetworkadapter.HttpManager;
import com.fenvolin.gmspush.PushBackendServer;
import com.fenvolin.jalbelor.framework.CommonCallback;
import com.fenvolin.jalbelor.push.api.IPushService;
import com.fenvolin.jalbelor.push.api.ITokenInfo;
import com.fenvolin.jalbelor.push.api.IWDReportTokenCallback;
import com.fenvolin.jalbelor.push.application.PushApplication;
import com.fenvolin.jalbelor.push.impl.PushServiceImpl;
import com.fenvolin.jalbelor.push.init.PushTokenReporter;
import com.fenvolin.jalbelor.push.util.WDPushLifecycleCallbacks;
import com.fenvolin.lib.gtpush.GeTuiIntentService;
import com.fenvolin.lib.gtpush.GetuiPlusPushChannel;
import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.PushConfiguration;
import com.fenvolin.lib.push.PushTestSupport;
import com.igexin.sdk.PushManager;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 4: the plug-in's start, its push service, token reports and local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {

    private Application app;
    private PushApplication plugin;
    private PushBackendServer backEnd;

    @Before
    public void setUp() throws Exception {
        backEnd = new PushBackendServer();
        // Set before startPlugin, so every upload in the test goes to this server.
        System.setProperty("kdnetwork.base.url", backEnd.baseUrl());
        plugin = PushTestSupport.startPlugin();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the server after every test, even a failing one.
        backEnd.stop();
    }

    private void receiveClientId(String clientId) throws Exception {
        Robolectric.setupService(GeTuiIntentService.class).onReceiveClientId(app, clientId);
        // settle lets the work started by the client id finish before the test reads tokens or
        // reports.
        PushTestSupport.settle();
    }

    private IPushService service() {
        return (IPushService) Framework.service("push_service");
    }

    private void logIn(int userType) {
        // commit writes at once, and the user type later appears in uploads as text, so logIn(2)
        // gives userType "2".
        app.getSharedPreferences("shared_storage_account", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_unit_account_isLogin", true).putInt("sp_key_unit_user_type", userType).commit();
        HttpManager.getInstance().setCustomHeader("userID", "u1");
    }

    private void refuseUploads() {
        // Only the base URL changes; later reports go to a wrong path and fail, as the tests
        // expect.
        System.setProperty("kdnetwork.base.url", backEnd.baseUrl() + "/wrong");
    }

    @Test
    public void pluginStartRegistersBothGetuiChannelsAndTheService() {
        KDPushManager manager = KDPushManager.getInstance(app);
        assertTrue(manager.hasInit());
        List<IPushChannel> channels = manager.getRegisteredPushChannels();
        // Expects exactly two channels, with GetuiPushChannel first, and the SDK turned on by
        // startPlugin.
        assertEquals(2, channels.size());
        assertTrue(channels.get(0) instanceof GetuiPushChannel);
        assertTrue(channels.get(1) instanceof GetuiPlusPushChannel);
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));

        PushConfiguration configuration = manager.getPushConfiguration();
        assertTrue(configuration.getPushLifecycleCallbacks().contains(WDPushLifecycleCallbacks.getInstance(app)));
        // The reporter is expected at index 1 of the callback list, so registration order is part
        // of what is checked.
        assertEquals("PushLifecycleReporter",
                configuration.getPushLifecycleCallbacks().get(1).getClass().getSimpleName());
        assertTrue(manager.getReportTokenDelegate() instanceof PushTokenReporter);
        assertNotNull(configuration.getPushHandler());
        assertTrue(Framework.service("push_service") instanceof PushServiceImpl);
    }

    @Test
    public void pushServiceGivesStoredTokensAndSavedTags() throws Exception {
        // Before any client id arrives, the stored token list is empty.
        assertTrue(service().getTokenList().isEmpty());
        receiveClientId("cid-2");
        KDPushManager.getInstance(app).setTags(Arrays.asList("vip", "seller"));

        List<ITokenInfo> tokens = service().getTokenList();
        assertEquals(1, tokens.size());
        // One client id yields one token under the GETUI channel name, and the tags come back in
        // the order they were set.
        assertEquals(ITokenInfo.CHANNEL_GETUI, tokens.get(0).getPushChannelName());
        assertEquals("cid-2", tokens.get(0).getToken());
        assertEquals(Arrays.asList("vip", "seller"), service().getTags());
    }

    private static IWDReportTokenCallback recordInto(final List<String> results) {
        return new IWDReportTokenCallback() {
            @Override
            public void onReportSuccess() {
                results.add("success");
            }

            @Override
            public void onReportFail() {
                results.add("fail");
            }
        };
    }

    @Test
    public void reportTokenUploadsEveryChannelWithTheCallersParams() throws Exception {
        receiveClientId("cid-3");
        logIn(2);
        // Synchronized, because the callback may run on a background thread while the test polls
        // the list.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        Map<String, String> params = new HashMap<>();
        params.put("userAction", "1");
        params.put("shopId", "77");
        // The caller's params appear in the upload beside fields the plug-in adds itself, such as
        // token, loginStatus and userType.
        service().reportToken(params, recordInto(results));
        PushTestSupport.await(() -> !results.isEmpty());

        // Exactly one callback and one upload are expected, so a report must not be sent twice.
        assertEquals(Collections.singletonList("success"), results);
        assertEquals(1, backEnd.getRequestCount());
        JSONObject upload = backEnd.getUpload(3001);
        assertEquals("cid-3", upload.getString("token"));
        assertEquals("1", upload.getString("channelStatus"));
        assertEquals("1", upload.getString("refreshed"));
        assertEquals("1", upload.getString("notifyStatus"));
        assertEquals("2", upload.getString("userType"));
        assertEquals("1", upload.getString("userAction"));
        assertEquals("1", upload.getString("loginStatus"));
        assertEquals("77", upload.getString("shopId"));
    }

    @Test
    public void reportTokenWithoutArgumentsAndRefusedReports() throws Exception {
        receiveClientId("cid-4");
        service().reportToken();
        PushTestSupport.await(() -> backEnd.getRequestCount() == 1);
        // Without logIn, the upload says logged out and carries an empty userType.
        assertEquals("0", backEnd.getUpload(3001).getString("loginStatus"));
        assertEquals("", backEnd.getUpload(3001).getString("userType"));

        // From here every upload fails; a null params map is accepted, and the callback receives
        // fail.
        refuseUploads();
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        service().reportToken(null, recordInto(results));
        PushTestSupport.await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("fail"), results);
    }

    /** Kept in a static list: the callback travels as an intent extra. */
    static final List<String> callbackResults = Collections.synchronizedList(new ArrayList<String>());

    static class RecordingCallback implements CommonCallback {
        @Override
        public void success() {
            callbackResults.add("success");
        }

        @Override
        public void failed(int code, String message) {
            // Formats a failure as the code, then the message, which the test expects as "-1
            // report token failed!".
            callbackResults.add(code + " " + message);
        }
    }

    private void broadcast(Intent intent) throws Exception {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        PushTestSupport.settle();
    }

    @Test
    public void localBroadcastsReportTokensAndHandPushData() throws Exception {
        receiveClientId("cid-5");
        logIn(1);
        // A logout broadcast on its own triggers an upload with userScene 4 and loginStatus 0,
        // even though logIn was called before.
        broadcast(new Intent("qualator.intent.action.ACCOUNT_LOGOUT"));
        PushTestSupport.await(() -> backEnd.getRequestCount() == 1);
        assertEquals("4", backEnd.getUpload(3001).getString("userScene"));
        assertEquals("0", backEnd.getUpload(3001).getString("loginStatus"));

        broadcast(new Intent("qualator.intent.action.push.REPORT_TOKEN_WITH_PARAM").putExtra("userScene", "2"));
        PushTestSupport.await(() -> backEnd.getRequestCount() == 2);
        assertEquals("2", backEnd.getUpload(3001).getString("userScene"));
        // The next report is expected to show loginStatus 1 again and to carry the userScene extra
        // from the intent.
        assertEquals("1", backEnd.getUpload(3001).getString("loginStatus"));

        broadcast(new Intent("qualator.intent.action.push.REPORT_TOKEN"));
        // A plain REPORT_TOKEN broadcast is checked only for sending one more upload.
        PushTestSupport.await(() -> backEnd.getRequestCount() == 3);

        // The list is static and shared by all tests, so it is emptied before use.
        callbackResults.clear();
        Intent withCallback = new Intent("qualator.intent.action.push.REPORT_TOKEN_WITH_CALLBACK")
                .putExtra(CommonCallback.class.getName(), new RecordingCallback());
        // The same intent is broadcast twice; the second time uploads fail, so the callback
        // records success and then the failure code and message.
        broadcast(withCallback);
        PushTestSupport.await(() -> callbackResults.size() == 1);
        refuseUploads();
        broadcast(withCallback);
        PushTestSupport.await(() -> callbackResults.size() == 2);
        assertEquals(Arrays.asList("success", "-1 report token failed!"), callbackResults);

        broadcast(new Intent("qualator.push.intent.action.PUSH_RECEIVE_DATA").putExtra("push_receive_data",
                "{\"title\":\"Hi\",\"description\":\"From a plug-in\",\"t\":\"1\",\"sound\":\"\"}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void nothingIsReceivedAfterOnDestroy() throws Exception {
        receiveClientId("cid-6");
        // After onDestroy, neither broadcast may lead to an upload or a notification.
        plugin.onDestroy(new Bundle(plugin));
        broadcast(new Intent("qualator.intent.action.push.REPORT_TOKEN"));
        broadcast(new Intent("qualator.push.intent.action.PUSH_RECEIVE_DATA").putExtra("push_receive_data",
                "{\"title\":\"Hi\",\"description\":\"Late\",\"t\":\"1\",\"sound\":\"\"}"));
        // A fixed sleep, because an absence cannot be awaited; work that took longer than 300 ms
        // would not be seen.
        Thread.sleep(300);
        assertEquals(0, backEnd.getRequestCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
