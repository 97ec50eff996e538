/*
 * Writes each lifecycle event to the kdpush logger, one line per event, with the channel name, the
 * token or message text and any flags in brackets. Token report failures, missing tokens and parse
 * errors go to the error level, and all other events go to debug. The class keeps no state and
 * changes nothing, so it can sit in the callback list beside other observers.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

/**
 * Logs every push lifecycle event.
 */
class PushLifecycleReporter implements IPushLifecycleCallbacks {

    private static final Logger logger = LoggerFactory.getLogger("kdpush");

    @Override
    public void onReceivePushToken(Context context, PushConstants.PushType pushType, String pushToken, boolean isTokenChanged) {
        // pushType must not be null here or in the other message events, because its name is read
        // directly; a line reads like lifecycle-onReceivePushToken:[GETUI]-[cid-2]-[true].
        logger.d("lifecycle-onReceivePushToken:[" + pushType.getPushName() + "]-[" + pushToken + "]-[" + isTokenChanged + "]");
    }

    @Override
    public void onReportPushTokenError(Context context, List<TokenInfo> tokenInfos, String errMsg) {
        // The list prints through TokenInfo.toString, for example [[GETUI:cid-2]]; a null list
        // prints as null.
        logger.e("lifecycle-onReportPushTokenError:" + tokenInfos + "-[" + errMsg + "]");
    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMsg, boolean isTransmission) {
        logger.d("lifecycle-onPushMessageArrived:[" + pushType.getPushName() + "]-[" + pushMsg + "]-[" + isTransmission + "]");
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMsg) {
        logger.d("lifecycle-onPushMessageShown:[" + pushType.getPushName() + "]-[" + pushMsg + "]");
    }

    @Override
    public void onPushMessageClicked(Context context, PushConstants.PushType pushType, String pushMsg) {
        logger.d("lifecycle-onPushMessageClicked:[" + pushType.getPushName() + "]-[" + pushMsg + "]");
    }

    @Override
    public void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushMsg) {
        logger.d("lifecycle-onPushMessageDeleted:[" + pushType.getPushName() + "]-[" + pushMsg + "]");
    }

    @Override
    public void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMsg) {
        logger.d("lifecycle-onPushMessageIgnored:[" + pushType.getPushName() + "]-[" + pushMsg + "]");
    }

    @Override
    public void onReportNoTokenError(Context context) {
        logger.e("lifecycle-onReportNoTokenError");
    }

    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMsg, String errMsg) {
        logger.e("lifecycle-onParsePushMessageError:[" + pushType.getPushName() + "]-[" + pushMsg + "]-[" + errMsg + "]");
    }
}
