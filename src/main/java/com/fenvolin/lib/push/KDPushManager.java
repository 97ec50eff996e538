/*
 * Process-wide entry point of the push library. A lazily created singleton keeps the application
 * context, while the configuration and the registered channel list are static so that PushHelper's
 * static code can reach them. registerPushChannel(channels, config) must run first: it stores the
 * configuration, opens each non-null channel once in the main process, then starts a token report
 * and saves the channel names. setTags forwards tags to channels that already hold a token and
 * stores them for the rest. The notify methods call PushUtils.waitForPushInit and then pass each
 * event, in list order, to the lifecycle callbacks held by the configuration.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;
import java.util.Map;

public class KDPushManager {

    private static final Logger logger = LoggerFactory.getLogger("kdpush");
    /**
     * Set only by registerPushChannel(channels, config). Every configuration getter and notify
     * method below dereferences it, so calling them before registration throws
     * NullPointerException.
     */
    private static PushConfiguration mPushConfiguration;
    private static boolean mIsDebug = false;
    private static KDPushManager mInstance;
    /**
     * Becomes true once registration has opened the channels, and setTags reads it under lock.
     * unregisterPushChannel resets it, so a later registration opens the channels again.
     */
    private boolean mHasInit = false;
    private Context mContext;
    private Object lock = new Object();
    private final PushLifecycleReporter mPushLifecycleReporter = new PushLifecycleReporter();
    /**
     * The exact list given at registration. It is read by the static getPushChannel and by
     * PushHelper, and unregisterPushChannel leaves it in place.
     */
    private static List<IPushChannel> mRegisteredPushChannels;

    private KDPushManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized lazy creation. Only the first caller's context is kept; later arguments are
     * ignored.
     */
    public static synchronized KDPushManager getInstance(Context cxt) {
        if (null == mInstance) {
            mInstance = new KDPushManager(cxt);
        }
        return mInstance;
    }

    /**
     * 注册推送通道
     * @param channels 推送通道
     */
    public void registerPushChannel(List<IPushChannel> channels, PushConfiguration pushConfig) {
        // Rejected before any state changes, so a failed call leaves the previous configuration in
        // place.
        if (pushConfig == null) {
            throw new RuntimeException("You must provider a push configuration");
        }
        // Replaced on every call, even when the channels are already open and the private overload
        // only logs.
        mPushConfiguration = pushConfig;
        // This runs on every call; the configuration keeps the manager's one reporter only once.
        mPushConfiguration.registerPushLifecycleCallback(mPushLifecycleReporter);
        registerPushChannel(channels);
    }

    private void registerPushChannel(List<IPushChannel> channels) {
        synchronized (lock) {
            if (!mHasInit) {
                // In any other process this returns without opening channels or setting mHasInit,
                // so registration does nothing there.
                if (!PushUtils.isMainProcess(mContext)) {
                    return;
                }
                // A null or empty list leaves mHasInit false, so a later call with channels can
                // still register.
                if (channels == null || channels.size() == 0) {
                    logger.e("Did not register any push channel");
                    return;
                }
                for (int i = 0; i < channels.size(); i++) {
                    IPushChannel channel = channels.get(i);
                    if (channel != null) {
                        // A channel whose open throws is logged and still counts as registered,
                        // and it does not stop the others from opening.
                        try {
                            channel.open(mContext);
                        } catch (Throwable t) {
                            logger.e("open push channel[" + channel.getPushType().getPushName() + "] error", t);
                        }
                        logger.d("init push channel[" + channel.getPushType().getPushName() + "] ");
                    }
                }
                // The caller's list itself is kept, so later changes to it change what
                // getPushChannel and the tag methods see.
                mRegisteredPushChannels = channels;
                mHasInit = true;
                // A non-retry report. It is skipped when there are no tokens, when the last report
                // succeeded with equal tokens, or within five days of the last successful report.
                PushHelper.reportToken(mContext, false);
                // Saves the names that PushHelper.isPushEnabled checks before it reads a channel's
                // enabled flag.
                PushHelper.putRegisterChannels(mContext, channels);
            } else {
                logger.d("has registered push channel");
            }
        }
    }

    /**
     * 注销推送通道
     */
    public void unregisterPushChannel(){
        if (mRegisteredPushChannels == null || mRegisteredPushChannels.size() == 0) {
            return;
        }
        for (int i = 0; i < mRegisteredPushChannels.size(); i++) {
            IPushChannel channel = mRegisteredPushChannels.get(i);
            channel.close(mContext);
        }
        // The channel list is kept after closing, so getPushChannel still finds the channels.
        mHasInit = false;
    }

    /**
     * 设置tag信息
     * @param tags should be not null
     */
    @Deprecated
    public void setTags(List<String> tags) {
        // Only the init check is under the lock; the tag work below runs outside it.
        synchronized (lock) {
            if (!mHasInit) {
                logger.e("push channel has not init");
                return;
            }
        }
        if (mRegisteredPushChannels == null || mRegisteredPushChannels.size() == 0) {
            return;
        }
        // Null or empty tags return before saveTags, so the stored tag set stays as it was.
        if (tags == null || tags.size() == 0) {
            return;
        }
        for (int i = 0; i < mRegisteredPushChannels.size(); i++) {
            IPushChannel channel = mRegisteredPushChannels.get(i);
            // Channels without a token yet are skipped. PushHelper.checkOrReportPushToken applies
            // the stored tags to a channel when its new token arrives.
            if (channel != null && !TextUtils.isEmpty(TokenProvider.getToken(mContext, channel.getPushType()))) {
                channel.setTags(mContext, tags);
                //remove already tag that need to delete
                List<String> alreadyTags = TagStorage.getChannelTags(mContext, channel);
                // getChannelTags gives the tags stored earlier for this channel, and removing the
                // new ones leaves those to delete. For example, stored [a, b] and new [b, c] call
                // setTags with [b, c] and deleteTags with [a].
                if (alreadyTags != null && alreadyTags.size() > 0) {
                    alreadyTags.removeAll(tags);
                }
                channel.deleteTags(mContext, alreadyTags);
                logger.d("delete tags-" + alreadyTags.toString());
            } else {
                logger.d("Because not get the token, so delay settings tag");
            }

        }
        // Saved after the loop, even if every channel was skipped for lacking a token.
        TagStorage.saveTags(mContext, tags);
        logger.d("set tags-" + tags.toString());
    }

    /**
     * 上报token信息
     */
    public void reportToken() {
        reportToken(null, null);
    }

    /**
     * 上报token信息
     */
    public void reportToken(Map<String, String> params, IReportTokenCallback callback) {
        // Sent as a retry, so it bypasses the same-tokens check and the five-day interval. With no
        // tokens, the no-token error still fires and nothing is sent.
        PushHelper.reportToken(mContext, params, callback, true);
    }

    /**
     * 获取当前设备所有tokens
     * @return 存储了所有上报通道的TokenInfo
     */
    public List<TokenInfo> getTokens() {
        return TokenProvider.getTokens(mContext);
    }

    /**
     * 获取某一通道的token
     * @return token
     */
    public String getToken(PushConstants.PushType channel) {
        return TokenProvider.getToken(mContext, channel);
    }

    /**
     * 获取推送类型码
     * @param channel 推送通道类型
     */
    public int getReportPushType(PushConstants.PushType channel) {
        return PushUtils.getPushTypeCode(channel);
    }

    /**
     * 返回设置的tags集合
     * @param cxt Context
     * @return tag集合
     */
    public List<String> getTags(Context cxt) {
        return TagStorage.getTags(cxt);
    }

    public static void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public PushConfiguration getPushConfiguration() {
        return mPushConfiguration;
    }

    public boolean hasInit() {
        return mHasInit;
    }

    /**
     * Linear search of the registered list by push type, returning the first match. It returns
     * null before registration or when the type is not registered.
     */
    static IPushChannel getPushChannel(PushConstants.PushType channel) {
        if (mRegisteredPushChannels == null || mRegisteredPushChannels.size() == 0) {
            return null;
        }
        for (int i = 0; i < mRegisteredPushChannels.size(); i++) {
            IPushChannel pushChannel = mRegisteredPushChannels.get(i);
            if (pushChannel.getPushType() == channel) {
                return pushChannel;
            }
        }
        return null;
    }

    /**
     * Each notify method calls PushUtils.waitForPushInit, then invokes the matching method on
     * every lifecycle callback in list order, on the calling thread, passing the manager's
     * application context. A null callback list makes the call a no-op.
     */
    public void notifyOnReceivePushToken(PushConstants.PushType pushType, String pushToken, boolean isTokenChanged) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onReceivePushToken(mContext, pushType, pushToken, isTokenChanged);
        }
    }

    /**
     * Receives the tokens of a failed report; PushHelper calls it only while the network is
     * available.
     */
    public void notifyOnReportPushTokenError(List<TokenInfo> tokenInfos, String errMsg) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onReportPushTokenError(mContext, tokenInfos, errMsg);
        }
    }

    public void notifyOnPushMessageArrived(PushConstants.PushType pushType, String pushMsg, boolean isTransmission) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onPushMessageArrived(mContext, pushType, pushMsg, isTransmission);
        }
    }

    public void notifyOnPushMessageShown(PushConstants.PushType pushType, String pushMsg) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onPushMessageShown(mContext, pushType, pushMsg);
        }
    }

    public void notifyOnPushMessageClicked(PushConstants.PushType pushType, String pushMsg) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onPushMessageClicked(mContext, pushType, pushMsg);
        }
    }

    public void notifyOnPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushMsg) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onPushMessageDeleted(mContext, pushType, pushMsg);
        }
    }

    public void notifyOnPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMsg) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onPushMessageIgnored(mContext, pushType, pushMsg);
        }
    }

    /**
     * Fired by PushHelper.reportToken whenever no tokens are stored, for both retry and non-retry
     * reports.
     */
    public void notifyOnReportNoTokenError(Context context) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onReportNoTokenError(mContext);
        }
    }

    /**
     * Fired by PushHelper when a message is not valid JSON, in shouldIgnore and again in
     * doReceivePushData. A non-JSON message that is not dropped therefore produces two
     * notifications.
     */
    public void notifyOnParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMsg, String errMsg) {
        PushUtils.waitForPushInit(mContext);
        if (getPushLifecycleCallbacks() == null) {
            return;
        }
        for (IPushLifecycleCallbacks callback : getPushLifecycleCallbacks()) {
            callback.onParsePushMessageError(mContext, pushType, pushMsg, errMsg);
        }
    }

    /**
     * These package-private accessors read straight from the configuration, so they need
     * registration to have happened.
     */
    List<IPushLifecycleCallbacks> getPushLifecycleCallbacks() {
        return mPushConfiguration.getPushLifecycleCallbacks();
    }

    IPushHandler getPushHandler() {
        return mPushConfiguration.getPushHandler();
    }

    @Deprecated
    IDefaultTagHandler getDefaultTagHandler() {
        return mPushConfiguration.getDefaultTagHandler();
    }

    public IReportTokenDelegate getReportTokenDelegate() {
        return mPushConfiguration.getReportTokenDelegate();
    }

    @Deprecated
    public IObtainPushTagDelegate getObtainPushTagDelegate() {
        return mPushConfiguration.getObtainPushDelegate();
    }

    /**
     * Returns the stored list itself, or null before registration.
     */
    public List<IPushChannel> getRegisteredPushChannels() {
        return mRegisteredPushChannels;
    }

    @Deprecated
    public interface IDefaultTagHandler {
        void onGetPushTagError();
    }

}
