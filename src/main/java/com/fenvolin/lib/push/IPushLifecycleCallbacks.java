/*
 * The events a push library reports to its observers: a token received or its report failing; a
 * message arriving, being shown, clicked, deleted or ignored; and the errors of having no token
 * and of a message that cannot be parsed. PushLifecycleReporter logs these events and
 * WDPushLifecycleCallbacks counts them.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

public interface IPushLifecycleCallbacks {

    void onReceivePushToken(Context context, PushConstants.PushType pushType, String pushToken, boolean isTokenChanged);

    void onReportPushTokenError(Context context, List<TokenInfo> tokenInfos, String errMsg);

    void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMsg, boolean isTransmission);

    void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMsg);

    void onPushMessageClicked(Context context, PushConstants.PushType pushType, String pushMsg);

    void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushMsg);

    void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMsg);

    void onReportNoTokenError(Context context);

    void onParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMsg, String errMsg);
}
