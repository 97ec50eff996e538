/*
 * Builds a "push.uploadToken" request that carries one token entry per registered push channel
 * plus user and login state, and posts it asynchronously through HttpManager. Subclasses supply
 * the notify status, the user type and the auth flag that go into the request. It first checks
 * whether any notify channel is supported on this device, which sets the status of the other
 * channels. It then merges the caller's params and derives loginStatus. The outcome is passed to
 * the optional IReportTokenCallback.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.android.kdnetworkadapter.HttpManager;
import com.fenvolin.android.kdnetworkadapter.RequestInfo;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WDReportTokenDelegate implements IReportTokenDelegate {
    private static Logger logger = LoggerFactory.getLogger("push");

    private Context mContext;

    public WDReportTokenDelegate(Context context) {
        mContext = context;
    }

    /**
     * Static, so the map is shared by every delegate instance; isTokenChanged looks up entries
     * here by push name.
     */
    private static Map<String, String> mLocalTokens = new HashMap<>();

    @Override
    public void reportToken(List<TokenInfo> list, final IReportTokenCallback reportTokenCallback, Map<String, String> params) {
        List<IPushChannel> registeredChannels = KDPushManager.getInstance(mContext).getRegisteredPushChannels();
        // With no registered channels the method returns before any request, and the callback is
        // never called.
        if (null == registeredChannels || registeredChannels.size() == 0) {
            return;
        }
        List<Map<String, Object>> tokens = new ArrayList<>();

        // True when at least one notify-type channel is supported on this device; non-notify
        // channels below are reported active only when this stays false.
        boolean pushNotifySupport = false;
        for (IPushChannel channel : registeredChannels) {
            if (channel.getPushType().isNotifyChannel() && PushHelper.isPushChannelSupport(mContext, channel.getPushType())) {
                pushNotifySupport = true;
                break;
            }
        }
        // 更新token
        for (int i = 0; i < registeredChannels.size(); i++) {
            IPushChannel channel = registeredChannels.get(i);
            // GETUI_PLUS channels get no entry in uploadTokens.
            if(channel.getPushType() == PushConstants.PushType.GETUI_PLUS){
                continue;
            }
            HashMap<String, Object> map = new HashMap<>();
            try {
                String token = TokenProvider.getToken(mContext, channel.getPushType());
                map.put("tokenType", PushUtils.getPushTypeCode(channel.getPushType()));
                // Notify channels report their own support. Every other channel gets the inverse
                // of pushNotifySupport: if any notify channel is supported, a non-notify channel
                // sends "0", otherwise it sends "1".
                boolean supportStatus = channel.getPushType().isNotifyChannel() ? PushHelper.isPushChannelSupport(mContext, channel.getPushType()) : !pushNotifySupport;
                map.put("channelStatus", supportStatus ? "1" : "0");
                // A null or empty token is sent as "" so the key is always present.
                String realToken = "";
                if (!TextUtils.isEmpty(token)) {
                    realToken = token;
                }
                map.put("token", realToken);
                // If the map is non-empty and the token is null, equals throws; the catch below
                // logs it and this channel is left out of uploadTokens.
                map.put("refreshed", isTokenChanged(channel.getPushType(), token) ? "1" : "0");
                tokens.add(map);
            } catch (Exception ex) {
                logger.e("create params error", ex);
            }
        }
        // 封装参数
        Map<String, Object> uploadParams = new HashMap<>();
        uploadParams.put("uploadTokens", tokens);
        uploadParams.put("notifyStatus", String.valueOf(getNotifyStatus()));
        uploadParams.put("userType", String.valueOf(getUserType()));
        uploadParams.put("userAction", UserScene.Normal.getStatus() + "");
        // Non-empty caller values are written after the defaults and replace them. For example,
        // params {"userAction":"2"} overrides the default "3", and an empty value leaves the
        // default in place.
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    uploadParams.put(key, value);
                }
            }
        }
        // Logged in means the userID header is non-empty and the caller's userScene is not "4". A
        // present userID with userScene "4" therefore sends loginStatus "0".
        boolean isLogin = !TextUtils.isEmpty(HttpManager.getInstance().getCustomHeaderValue("userID"))
                && !(params != null && "4".equals(params.get("userScene")));//userScene "4": 退出登录
        uploadParams.put("loginStatus", (isLogin ? 1 : 0) +"");//未登录或退出登录传0，其他为1
        Bundle extra = new Bundle();
        extra.putBoolean("encrypt", true);
        extra.putBoolean("auth", getAuth());
        // Asks HttpManager not to deliver on the UI thread, so reportTokenCallback may run on a
        // background thread.
        extra.putBoolean("callbackOnUI", false);
        extra.putString("scope", "gmspush");
        extra.putString("name", "push.uploadToken");
        extra.putString("version", "1.0");

        RequestInfo requestInfo = new RequestInfo.Builder().addExtraInfo(extra).request(uploadParams).build();
        HttpManager.getInstance().commonAsyncPost(requestInfo, new Callback.DefaultCommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                if (reportTokenCallback != null) {
                    reportTokenCallback.onReportTokenSuccess();
                }
                logger.d("report push token success:" + s);
            }

            @Override
            public void onFail(IRequestError iRequestError) {
                if (reportTokenCallback != null) {
                    // Only the error message reaches the callback; the request error object itself
                    // is not passed on.
                    reportTokenCallback.onReportTokenFail(iRequestError.getErrorMsg());
                }
                logger.e("report push token error");
            }

            @Override
            public void onFinished() {

            }
        });

    }

    private boolean isTokenChanged(PushConstants.PushType pushType, String token) {
        if (null == mLocalTokens || mLocalTokens.size() == 0) {
            return true;
        } else {
            // With a non-empty map, the result is whether the token equals the entry stored under
            // the channel's push name.
            return token.equals(mLocalTokens.get(getTokenKey(pushType)));
        }
    }

    private String getTokenKey(PushConstants.PushType pushType) {
        return pushType.getPushName();
    }

    protected abstract int getNotifyStatus();

    protected abstract String getUserType();

    protected abstract boolean getAuth();

    /**
     * 注册消息渠道:
     *                 1-注册
     *                 2-登录
     *                 3-启动
     *                 4-账号退出
     */
    public enum UserScene{
        /**
         * Each constant carries the status number listed above; reportToken sends Normal's 3 as
         * the default userAction.
         */
        Register(1), Login(2), Normal(3), Logout(4);

        /**
         * The initial 2 is always overwritten, because every constant passes its own status to the
         * constructor.
         */
        private int mStatus = 2;
        UserScene(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            // Returns the bare number, for example "4" for Logout, which is the same form as the
            // userScene value that reportToken checks.
            return mStatus + "";
        }
    }
}
