/*
 * Static glue between the channel SDKs and the manager. Incoming data passes through
 * onReceivePushData to shouldIgnore. shouldIgnore drops a payload-channel message while an enabled
 * notification channel exists and the message's ch bitmask lacks this channel; otherwise
 * doReceivePushData takes over on PushExecutor. doReceivePushData announces arrival, skips
 * duplicates and posts the handler call through PushUtils.post. A new token goes through
 * onReceivePushToken to the lifecycle callbacks and then to checkOrReportPushToken, which saves
 * it, reapplies stored tags and schedules a retry report five seconds later. Token reports are
 * gated by the static last-report state and a five-day interval kept in PrefsStorage, then sent
 * through the configuration's IReportTokenDelegate.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    private static final Logger logger = LoggerFactory.getLogger("kdpush");

    /**
     * Holds the registered channels' push names joined by commas. putRegisterChannels writes it
     * and getRegisterChannels parses it.
     */
    private static final String KEY_REGISTER_CHANNEL = "key_register_channel";
    private static final String KEY_LAST_GET_TAG_TIME = "key_lost_get_tag";
    /**
     * Time in milliseconds of the last successful report. Only the success callback writes it, and
     * it is compared against MIN_INTERVAL.
     */
    private static final String KEY_LAST_REPORT_TOKEN_TIME = "key_lost_report_token";
    /**
     * A prefix completed with the channel's numeric push type code, giving one enabled flag per
     * channel. KEY_PUSH_SUPPORT works the same way for the support flag.
     */
    private static final String KEY_PUSH_ENABLE = "key_push_enable_";
    private static final String KEY_PUSH_SUPPORT = "key_push_support_";

    /**
     * 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which fits in int before being widened to long.
     */
    private static final long MIN_INTERVAL = 5 * 24 * 60 * 60 * 1000;//5天
    /**
     * Compared with List.equals, element by element in order, to skip a report identical to the
     * last one. It is assigned before the interval check, so it can hold tokens that were never
     * sent.
     */
    private static List<TokenInfo> mLastReportTokens;//上一次上传的Token
    /**
     * True only after the delegate reported success. A failure clears it, so the next call is not
     * skipped as a duplicate.
     */
    private static boolean mLastReportStatus = false;//上一次结果是否成功

    /**
     * This entry point, like the shown, ignored and deleted ones, logs the thread and forwards to
     * the manager's matching notify method.
     */
    public static void onPushMessageArrived(Context context, PushConstants.PushType pushChannel, String msg, boolean isTransmission) {
        logger.d("push-onPushMessageArrived:" + pushChannel.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageArrived(pushChannel, msg, isTransmission);
    }

    public static void onPushMessageShown(Context context, PushConstants.PushType pushChannel, String msg) {
        logger.d("push-onPushMessageShown:" + pushChannel.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageShown(pushChannel, msg);
    }

    public static void onPushMessageIgnored(Context context, PushConstants.PushType pushChannel, String msg) {
        logger.d("push-onPushMessageIgnored:" + pushChannel.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageIgnored(context, pushChannel, msg);
    }

    public static void onPushMessageClicked(Context context, PushConstants.PushType pushChannel, String msg) {
        logger.d("push-onPushMessageClicked:" + pushChannel.getPushName() + ", thread:" + Thread.currentThread().getName());
        // Clicks only send a local broadcast, and only for notification channel types; no
        // lifecycle callback fires here.
        if (pushChannel.isNotifyChannel()) {
            sendPushMessageClickedBroadcast(context, pushChannel, msg);
        }
    }

    private static void sendPushMessageClickedBroadcast(Context context, PushConstants.PushType pushChannel, String msg) {
        Intent intent = new Intent("com.fenvolin.jalbelor.action.PUSH_NOTIFICATION_ONCLICK");
        intent.putExtra("pushData", msg);
        intent.putExtra("pushChannel", pushChannel.getPushName());
        // LocalBroadcastManager delivers only to receivers registered with it in this process;
        // those receivers read the pushData and pushChannel extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        logger.d("send-sendPushMessageClickedBroadcast");
    }

    public static void onPushMessageDeleted(Context context, PushConstants.PushType pushChannel, String msg) {
        logger.d("push-onPushMessageDeleted:" + pushChannel.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageDeleted(context, pushChannel, msg);
    }

    public static void onReceivePushToken(Context context, PushConstants.PushType pushChannel, String pushToken) {
        // An empty or null token is dropped before any callback, save or report.
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        logger.d("push-onReceivePushToken:" + pushChannel.getPushName() + ", thread:" + Thread.currentThread().getName());
        // isTokenChange runs here before checkOrReportPushToken saves the token. In the other
        // order the saved token would equal the new one, and the callbacks would always get false.
        KDPushManager.getInstance(context).notifyOnReceivePushToken(pushChannel, pushToken, isTokenChange(context, pushChannel, pushToken));
        reportPushToken(context, pushChannel, pushToken);
        // Set on every non-empty token, changed or not; isNotificationChannelOpened reads this
        // flag.
        setPushEnable(context, pushChannel, true);
    }

    private static void reportPushToken(Context context, PushConstants.PushType pushChannel, String pushToken) {
        checkOrReportPushToken(context, pushChannel, pushToken);
    }

    public static void onReceivePushData(final Context context, final PushConstants.PushType pushChannel, final String msg, final boolean isTransmission) {
        logger.d("push-onReceivePushData:" + pushChannel.getPushName()+", thread:" + Thread.currentThread().getName());
        PushUtils.waitForPushInit(context);
        final IPushHandler pushHandler = KDPushManager.getInstance(context).getPushHandler();
        // The extended handler sees every message on the calling thread, before the ignore and
        // duplicate checks.
        if (pushHandler instanceof IPushHandlerPlus) {
            ((IPushHandlerPlus) pushHandler).onReceivePushData(pushChannel, msg, isTransmission);
        }

        if (shouldIgnore(context, pushChannel, msg)) {//有打开通知栏的推送通道，忽略透传消息
            // An ignored message reaches only onIgnorePushHandler. doReceivePushData is skipped,
            // so no arrived callback fires.
            if (pushHandler != null) {
                PushUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        pushHandler.onIgnorePushHandler(pushChannel, msg);
                    }
                });
            }
            logger.e("Receive push messages, but notification channel is turned on, dropped[" + pushChannel.getPushName() + "]");
            return;
        }

        doReceivePushData(context, pushChannel, msg, isTransmission);
        logger.d("receive push data：[" + msg + "]-[" + pushChannel.getPushName() + "]-[" + isTransmission + "]");
    }

    /**
     * A message whose t field is the string "8787" is never ignored. Otherwise only a TYPE_PAYLOAD
     * channel can drop a message, and only while an enabled notification channel exists and
     * shouldIgnoreByChannel agrees.
     */
    private static boolean shouldIgnore(Context context, PushConstants.PushType pushType, String msg) {
        IPushChannel channel = KDPushManager.getPushChannel(pushType);
        boolean shouldIgnore = false;
        try {
            JSONObject object = new JSONObject(msg);
            if ("8787".equals(object.optString("t"))) {
                return false;
            }
        } catch (JSONException e) {
            KDPushManager.getInstance(context).notifyOnParsePushMessageError(context, pushType, msg, e.getMessage());
            logger.e("parse push message error", e);
        }
        if (channel == null) {
            return shouldIgnore;
        }
        if (channel.getNotifyType() != IPushChannel.NotifyType.TYPE_PAYLOAD) {
            return shouldIgnore;
        }
        if (isNotificationChannelOpened(context) && shouldIgnoreByChannel(context, msg, pushType)) {
            return true;
        }
        return shouldIgnore;
    }

    /**
     * True at the first notification-type channel whose push type is in the saved registration
     * list and whose enabled flag is set.
     */
    private static boolean isNotificationChannelOpened(Context context) {
        List<IPushChannel> pushChannels = KDPushManager.getInstance(context).getRegisteredPushChannels();
        if (pushChannels == null || pushChannels.size() == 0) {
            return false;
        }
        for (IPushChannel channel : pushChannels) {
            if (channel.getNotifyType() == IPushChannel.NotifyType.TYPE_NOTIFICATION && isPushEnabled(context, channel.getPushType())) {
                logger.d("The notification channel is opened[" + channel.getPushType().getPushName() + "]");
                return true;
            }
        }
        return false;
    }

    public static void putFailTag(Context context, PushConstants.PushType pushChannel, String tag) {
        TagStorage.addFailTag(context, pushChannel, tag);
    }

    public static void putRegisterChannels(Context context, List<IPushChannel> channels) {
        if (channels == null || channels.size() == 0) {
            return;
        }
        // Push names are joined with commas and the trailing comma is stripped; for example, names
        // A and B give "A,B". The empty-list return above keeps substring from getting index -1.
        String value = "";
        for (int i = 0; i < channels.size(); i++) {
            IPushChannel channel = channels.get(i);
            value += channel.getPushType().getPushName() + ",";
        }
        value = value.substring(0, value.length() - 1);
        PrefsStorage.setString(context, KEY_REGISTER_CHANNEL, value);
    }

    public static List<PushConstants.PushType> getRegisterChannels(Context context) {
        List<PushConstants.PushType> types = new ArrayList<>();
        String value = PrefsStorage.getString(context, KEY_REGISTER_CHANNEL);
        if (TextUtils.isEmpty(value)) {
            return types;
        }
        // Each piece goes to PushType.valueOf, which throws IllegalArgumentException for a piece
        // that is not an enum constant name. Stored push names therefore have to match constant
        // names.
        String[] values = value.split(",");
        for (int i = 0; i < values.length; i++) {
            types.add(PushConstants.PushType.valueOf(values[i]));
        }
        return types;
    }

    public static void removeFailTag(Context context, PushConstants.PushType pushChannel, String tag) {
        TagStorage.removeFailTag(context, pushChannel, tag);
    }

    /**
     * Enabled requires both the type in the saved registration list and its stored flag, which
     * defaults to false.
     */
    public static boolean isPushEnabled(Context context, PushConstants.PushType pushType) {
        List<PushConstants.PushType> pushTypes = getRegisterChannels(context);
        boolean result = false;
        if (pushTypes != null && pushTypes.contains(pushType)) {
            result = PrefsStorage.getBoolean(context, KEY_PUSH_ENABLE + pushType.getPushType(), false);
        }
        return result;
    }

    static void setPushEnable(Context context, PushConstants.PushType pushType, boolean isEnable) {
        PrefsStorage.setBoolean(context, KEY_PUSH_ENABLE + pushType.getPushType(), isEnable);
    }

    public static void setPushChannelSupport(Context context, PushConstants.PushType pushType, boolean isSupport) {
        PrefsStorage.setBoolean(context, KEY_PUSH_SUPPORT + pushType.getPushType(), isSupport);
    }

    public static boolean isPushChannelSupport(Context context, PushConstants.PushType pushType) {
        return PrefsStorage.getBoolean(context, KEY_PUSH_SUPPORT + pushType.getPushType());
    }

    private static void doReceivePushData(final Context context,
                                          final PushConstants.PushType pushChannel, final String msg,
                                          final boolean isTransmission) {
        PushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Non-transmission messages are announced as arrived before deduplication, so
                    // a duplicate fires arrived and then ignored.
                    if (!isTransmission) {
                        onPushMessageArrived(context, pushChannel, msg, isTransmission);
                    }
                    PushDeduplicator pushDeduplicator = PushDeduplicator.getInstance(context);
                    JSONObject json = new JSONObject(msg);
                    // The fields may be wrapped in an info object; deduplication uses that inner
                    // object.
                    if (json.has("info")) {
                        json = json.optJSONObject("info");
                    }
                    final IPushHandler pushHandler = KDPushManager.getInstance(context).getPushHandler();
                    IPushChannel channel = KDPushManager.getPushChannel(pushChannel);
                    // Only payload channels check for repeats; messages from other channels are
                    // recorded and handled even if seen before.
                    if (channel != null
                            && channel.getNotifyType() == IPushChannel.NotifyType.TYPE_PAYLOAD
                            && pushDeduplicator.isRepeat(context, json)) {
                        if (pushHandler != null) {
                            PushUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    pushHandler.onIgnorePushHandler(pushChannel, msg);
                                }
                            });
                        }
                        onPushMessageIgnored(context, pushChannel, msg);
                        logger.e("receive repeat message");
                        return;
                    }
                    // Recorded after the repeat check, so the first copy passes and later copies
                    // on a payload channel are caught.
                    pushDeduplicator.record(context, json);
                    if (pushHandler != null) {
                        PushUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                pushHandler.onPushHandler(pushChannel, msg, isTransmission);
                            }
                        });
                    }
                } catch (JSONException e) {
                    KDPushManager.getInstance(context).notifyOnParsePushMessageError(context, pushChannel, msg, e.getMessage());
                    logger.e("parser push message error", e);
                } catch (Exception e) {
                    logger.e("receive push error", e);
                }
            }
        });
    }

    /**
     * The message's ch field is a bitmask of channel codes, and the message is kept only when ch
     * contains every bit of this channel's code. For example, with code 2, ch 6 gives 6 & 2 = 2,
     * so it is kept; ch 4 gives 4 & 2 = 0, so it is ignored. A missing ch reads as 0 and a parse
     * failure leaves true, so both are ignored for a non-zero code.
     */
    private static boolean shouldIgnoreByChannel(Context context, String msg, PushConstants.PushType pushType) {
        boolean result = true;
        try {
            JSONObject json = new JSONObject(msg);
            if (json.has("info")) {
                json = json.optJSONObject("info");
            }
            int msgCH = json.optInt("ch");
            int r = msgCH & pushType.getPushType();
            if (r == pushType.getPushType()) {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    static void reportToken(Context context, boolean isRetry) {
        reportToken(context, null, null, isRetry);
    }

    /**
     * Tokens are read before the work moves to the executor. With no tokens the no-token error
     * fires; a non-retry call stops there, while a retry continues until the private reportToken
     * returns on the empty list.
     */
    static void reportToken(final Context context, final Map<String, String> params, final IReportTokenCallback reportCallback, boolean isRetry) {
        final List<TokenInfo> tokens = TokenProvider.getTokens(context);
        if (tokens == null || tokens.size() == 0) {
            KDPushManager.getInstance(context).notifyOnReportNoTokenError(context);
            logger.d("has no push channel Or did not succeed in obtaining Token");
            if (!isRetry) {
                return;
            }
        }
        PushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                logger.d("start to report token " + tokens.toString());
                // Skipped only when the last report succeeded with equal tokens and this call is
                // not a retry.
                if (mLastReportStatus && mLastReportTokens != null
                        && mLastReportTokens.equals(tokens) && !isRetry) {
                    logger.d("Two reported data consistent, ignored");
                    return;
                }
                mLastReportTokens = tokens;
                long lastTime = PrefsStorage.getLong(context, KEY_LAST_REPORT_TOKEN_TIME);
                // Uses the absolute difference. For example, a success two days ago skips a
                // non-retry report, while one six days ago lets it through.
                if (!isRetry && (Math.abs(System.currentTimeMillis() - lastTime) < MIN_INTERVAL)) {
                    return;
                }
                reportToken(context, params, reportCallback, tokens);
            }
        });
    }

    private static boolean isTokenChange(Context cxt, PushConstants.PushType pushType, String newToken) {
        String oldToken = TokenProvider.getToken(cxt, pushType);
        // True when no token was saved for the type or the saved one differs.
        return TextUtils.isEmpty(oldToken) || !oldToken.equals(newToken);
    }

    private static void checkOrReportPushToken(Context context, PushConstants.PushType pushChannel, String pushToken) {
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        // An unchanged token means no save, no tag update and no report.
        if (!isTokenChange(context, pushChannel, pushToken)) {
            logger.d("ignore report token cause token not change[" + pushChannel.getPushName() + "]");
            return;
        }
        if (!TextUtils.isEmpty(pushToken)) {
            TokenProvider.saveToken(context, pushChannel, pushToken);
        }

        // Creates the singleton if needed. The lookup reads the static channel list, which is null
        // until registration; in that case tag handling is skipped.
        KDPushManager.getInstance(context);
        IPushChannel channel = KDPushManager.getPushChannel(pushChannel);

        //标签逻辑
        if (channel != null) {
            // Now that the channel has a token, every stored tag is applied, including those
            // setTags skipped while the channel had none.
            List<String> tags = TagStorage.getTags(context);
            if (tags != null && tags.size() > 0) {
                logger.d("tag list:" + tags.toString());
                channel.setTags(context, tags);
            }
            //remove fail tags that need to delete
            List<String> alreadyFailTags = TagStorage.getFailTags(context, channel.getPushType());
            // Tags recorded through putFailTag for this channel are deleted from it.
            channel.deleteTags(context, alreadyFailTags);
        }

        //上传Token
        // The report is delayed 5000 ms and sent as a retry, which bypasses both the same-tokens
        // skip and the 5-day interval.
        PushUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportToken(context, true);
            }
        }, 5000);
    }

    @Deprecated
    static void obtainPushTag(Context context) {
    }

    private static void reportToken(final Context context, final Map<String, String> params,
            final IReportTokenCallback reportCallback, final List<TokenInfo> tokens) {
        // The given tokens are checked only for emptiness and passed to the error callback; the
        // delegate receives a fresh read from the manager's getTokens.
        try {
            if (tokens == null || tokens.size() == 0) {
                return;
            }
            KDPushManager pushManager = KDPushManager.getInstance(context);
            IReportTokenDelegate reportTokenDelegate = pushManager.getReportTokenDelegate();
            if (reportTokenDelegate == null) {
                // The surrounding catch logs this and hands it to the caller's callback as a failure.
                throw new RuntimeException(
                        "You must support reportTokenDelegate through KDPushManager.setReportTokenDelegate()");
            }
            reportTokenDelegate.reportToken(pushManager.getTokens(), new IReportTokenCallback() {
                @Override
                public void onReportTokenSuccess() {
                    // Sets the status and timestamp that gate later non-retry reports.
                    mLastReportStatus = true;
                    PrefsStorage.setLong(context, KEY_LAST_REPORT_TOKEN_TIME, System.currentTimeMillis());
                    if (reportCallback != null) {
                        reportCallback.onReportTokenSuccess();
                    }
                    logger.d("report token success");
                }

                @Override
                public void onReportTokenFail(String errMsg) {
                    mLastReportStatus = false;
                    // The token-error lifecycle callback fires only while the network is
                    // available, but the caller's callback always receives the failure.
                    if (PushUtils.isNetworkAvailable(context)) {
                        KDPushManager.getInstance(context).notifyOnReportPushTokenError(tokens, errMsg);
                        logger.e("report token error:[" + errMsg + "]");
                    }
                    if (reportCallback != null) {
                        reportCallback.onReportTokenFail(errMsg);
                    }
                }
            }, params);
        } catch (Exception e) {
            // An exception thrown synchronously by the delegate also ends here and reaches the
            // caller as a failure carrying its message.
            logger.e("report token error", e);
            if (reportCallback != null) {
                reportCallback.onReportTokenFail(e.getMessage());
            }
        }
    }
}
