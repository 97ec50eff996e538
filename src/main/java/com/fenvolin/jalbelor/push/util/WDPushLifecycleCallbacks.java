/*
 * Turns each push lifecycle event into one statistics log for the PUSH module, with one string
 * resource id per kind of event. The context, channel, token and message arguments are all
 * ignored, so only a count of each event kind is recorded. One instance is shared, created lazily
 * under the class lock, and that instance is what the plug-in registers in its push configuration.
 */
package com.fenvolin.jalbelor.push.util;

import android.content.Context;

import com.fenvolin.lib.push.IPushLifecycleCallbacks;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.TokenInfo;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.push.R;

import java.util.List;

/**
 * Counts one statistics event for each push lifecycle event.
 */
public class WDPushLifecycleCallbacks implements IPushLifecycleCallbacks {

    private static WDPushLifecycleCallbacks mInstance;

    private WDPushLifecycleCallbacks() {
    }

    /**
     * The context is not used; synchronized, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized WDPushLifecycleCallbacks getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WDPushLifecycleCallbacks();
        }
        return mInstance;
    }

    @Override
    public void onReceivePushToken(Context context, PushConstants.PushType pushType, String pushToken, boolean isTokenChanged) {
        sendLog(R.string.flurry_880001);
    }

    @Override
    public void onReportPushTokenError(Context context, List<TokenInfo> tokenInfos, String errMsg) {
        sendLog(R.string.flurry_880002);
    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMsg, boolean isTransmission) {
        sendLog(R.string.flurry_880003);
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMsg) {
        sendLog(R.string.flurry_880004);
    }

    @Override
    public void onPushMessageClicked(Context context, PushConstants.PushType pushType, String pushMsg) {
        sendLog(R.string.flurry_880005);
    }

    @Override
    public void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushMsg) {
        sendLog(R.string.flurry_880006);
    }

    @Override
    public void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMsg) {
        sendLog(R.string.flurry_880007);
    }

    @Override
    public void onReportNoTokenError(Context context) {
        sendLog(R.string.flurry_880010);
    }

    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMsg, String errMsg) {
        sendLog(R.string.flurry_880011);
    }

    /**
     * A message that the app drops by its own rule, such as tag 10 while logged out.
     */
    public void onBusinessPushMessageIgnored(PushConstants.PushType pushType, String pushMsg) {
        // This method is not part of IPushLifecycleCallbacks, so nothing reaches it through the
        // callback list; it must be called directly on the shared instance.
        sendLog(R.string.flurry_880012);
    }

    private static void sendLog(int eventId) {
        // Every event goes through this one call with the same fixed flags and null extras; only
        // the event id differs.
        SendStatisticsLog.sendUserLog(LogModule.PUSH, true, true, eventId, null, null);
    }
}
