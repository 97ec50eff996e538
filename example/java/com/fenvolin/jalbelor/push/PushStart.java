/*
 * Runs the push plug-in once, end to end, under Robolectric. It reads a client id and a payload
 * from the JSON file named by the payload system property, starts a local back end, points the
 * network layer at it and starts the plug-in. It then feeds the client id and the payload through
 * GeTuiIntentService, as the SDK would. After the main looper and the background work settle, it
 * prints every posted notification, the token upload the back end received and the stored debug
 * push list, and it always stops the back end.
 */
package com.fenvolin.jalbelor.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.gmspush.PushBackendServer;
import com.fenvolin.lib.gtpush.GeTuiIntentService;
import com.fenvolin.lib.push.PushTestSupport;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-in's start: the host's part (framework, back end, Getui SDK) around the plug-in's own
 * code. Run with: mvn -B -q test -Pstart -Dpayload=example/payload.json
 * The JSON file holds "clientId" and the Getui "payload".
 */
@RunWith(RobolectricTestRunner.class)
public class PushStart {

    @Test
    public void start() throws Exception {
        // This throws at once when -Dpayload is not given or the file is not a JSON object;
        // clientId and payload are read later with getString and getJSONObject, which throw when
        // either is missing.
        JSONObject input = new JSONObject(new String(
                Files.readAllBytes(Paths.get(System.getProperty("payload"))), StandardCharsets.UTF_8));
        PushBackendServer backEnd = new PushBackendServer();
        // Set before startPlugin, so the plug-in's uploads reach the local server.
        System.setProperty("kdnetwork.base.url", backEnd.baseUrl());
        try {
            PushTestSupport.startPlugin();
            Application app = RuntimeEnvironment.getApplication();

            // As the Getui SDK would: a client id, then a transparent message.
            GeTuiIntentService getui = Robolectric.setupService(GeTuiIntentService.class);
            getui.onReceiveClientId(app, input.getString("clientId"));
            // The payload object is serialized again before it is sent as UTF-8 bytes, so its
            // spacing may differ from the file.
            String payload = input.getJSONObject("payload").toString();
            getui.onReceiveMessageData(app, new GTTransmitMessage("start", payload.getBytes(StandardCharsets.UTF_8)));
            PushTestSupport.settle();
            // The token upload is posted 5 s after the client id.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            PushTestSupport.await(() -> backEnd.getRequestCount() > 0);

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                System.out.println("Notification posted: title=" + notification.extras.getString(Notification.EXTRA_TITLE)
                        + ", text=" + notification.extras.getString(Notification.EXTRA_TEXT)
                        + ", channel=" + notification.getChannelId());
            }
            System.out.println("Back end received push.uploadToken (" + backEnd.getRequestCount() + " request): "
                    + backEnd.getUpload(3001).toString(2));
            System.out.println("Debug push list: "
                    + WDPreferenceUtils.loadString(app, "debug_push", "debug_push_data", ""));
        } finally {
            // In finally, so the server stops even when a step above throws.
            backEnd.stop();
        }
    }
}
