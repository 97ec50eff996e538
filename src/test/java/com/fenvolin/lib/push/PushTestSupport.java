/*
 * Resets the push library and plug-in framework to a clean state and starts a new PushApplication
 * on the test thread, with helpers that drain queued work and capture lifecycle events.
 * startPlugin settles leftover work, clears static fields through setStatic, uninstalls old
 * bundles, then installs the plug-in and runs its init tasks and onCreateWhenInit. recordEvents
 * adds a callback to whatever configuration KDPushManager.getInstance returns when it is called.
 */
package com.fenvolin.lib.push;

import android.app.Application;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.android.kdnetworkadapter.HttpManager;
import com.fenvolin.jalbelor.push.application.PushApplication;
import com.fenvolin.jalbelor.push.util.PushDataObservable;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.install.Installer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Does the host's part: starts the plug-in as the framework does, on a fresh push library state
 * (Robolectric keeps static fields from test to test), and lets queued work run.
 */
public final class PushTestSupport {

    private PushTestSupport() {
    }

    public static PushApplication startPlugin() throws Exception {
        // Lets work queued by an earlier test run before the fields it may read are cleared below.
        settle();
        // Fields are found by name: if one is renamed, getDeclaredField throws
        // NoSuchFieldException and every test that calls startPlugin fails.
        setStatic(KDPushManager.class, "mInstance", null);
        setStatic(KDPushManager.class, "mRegisteredPushChannels", null);
        setStatic(KDPushManager.class, "mPushConfiguration", null);
        setStatic(PushHelper.class, "mLastReportTokens", null);
        setStatic(PushHelper.class, "mLastReportStatus", false);
        // Every bundle still installed is removed, so no bundle from an earlier test stays
        // installed.
        for (Bundle bundle : Installer.getInstance().getInstalledBundle()) {
            Installer.getInstance().uninstall(bundle);
        }
        // Receivers of the plug-ins that earlier tests started.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        PushDataObservable.getInstance().deleteObservers();
        // A null value removes the header in HttpManager, so no userID from an earlier test goes
        // with later requests.
        HttpManager.getInstance().setCustomHeader("userID", null);

        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        PushApplication plugin = new PushApplication();
        // Install, then each init task in list order, then onCreateWhenInit, all synchronously on
        // the test thread.
        Installer.getInstance().install(new Bundle(plugin));
        for (InitTask task : plugin.getInitTaskList()) {
            task.run();
        }
        plugin.onCreateWhenInit();
        return plugin;
    }

    /** Runs what the push executor and the main looper hold, until neither has more. */
    public static void settle() throws InterruptedException {
        // Each of the three rounds waits for a marker on the executor and then idles the main
        // looper. Work that hops between the two up to three times finishes; work needing more
        // hops stays queued.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            PushExecutor.execute(done::countDown);
            // A marker that doesn't run within 10 s fails the test instead of hanging it.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Settles until the condition holds, for at most 10 s (HTTP answers come on their own thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // settle can wait up to 3 × 10 s, so one pass can overrun the 10 s deadline by that
            // much.
            settle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turns true during the last pass
        // still passes.
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    /** Records the lifecycle events from now on, as "event:CHANNEL" (token events add the changed flag). */
    public static List<String> recordEvents() {
        // Synchronized because callbacks may add from other threads; iterating needs a lock on the
        // list.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        KDPushManager.getInstance(RuntimeEnvironment.getApplication()).getPushConfiguration()
                .registerPushLifecycleCallback(new IPushLifecycleCallbacks() {
                    @Override
                    public void onReceivePushToken(Context context, PushConstants.PushType pushType, String pushToken, boolean isTokenChanged) {
                        events.add("token:" + pushType + ":" + isTokenChanged);
                    }

                    @Override
                    public void onReportPushTokenError(Context context, List<TokenInfo> tokenInfos, String errMsg) {
                        events.add("reportError");
                    }

                    @Override
                    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMsg, boolean isTransmission) {
                        events.add("arrived:" + pushType);
                    }

                    @Override
                    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMsg) {
                        events.add("shown:" + pushType);
                    }

                    @Override
                    public void onPushMessageClicked(Context context, PushConstants.PushType pushType, String pushMsg) {
                        events.add("clicked:" + pushType);
                    }

                    @Override
                    public void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushMsg) {
                        events.add("deleted:" + pushType);
                    }

                    @Override
                    public void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMsg) {
                        events.add("ignored:" + pushType);
                    }

                    @Override
                    public void onReportNoTokenError(Context context) {
                        events.add("noToken");
                    }

                    @Override
                    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMsg, String errMsg) {
                        events.add("parseError:" + pushType);
                    }
                });
        // The list stays live: events keep arriving after return, and this code never unregisters
        // the callback.
        return events;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Static fields only, since the target is null; getDeclaredField sees no inherited fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
