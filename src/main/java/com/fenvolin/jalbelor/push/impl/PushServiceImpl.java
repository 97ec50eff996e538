/*
 * Implements IPushService by delegating to the KDPushManager singleton. Token reports pass the
 * caller's parameters through and turn the library's callback into IWDReportTokenCallback calls.
 * The token list is wrapped in PushTokenInfo adapters, and tags are returned as the manager gives
 * them. The stored context is used for the token and tag lookups, while reports use the
 * framework's application context.
 */
package com.fenvolin.jalbelor.push.impl;

import android.content.Context;

import com.fenvolin.lib.push.IReportTokenCallback;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.TokenInfo;
import com.fenvolin.jalbelor.push.api.IPushService;
import com.fenvolin.jalbelor.push.api.ITokenInfo;
import com.fenvolin.jalbelor.push.api.IWDReportTokenCallback;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushServiceImpl implements IPushService {

    private Context mContext;

    public PushServiceImpl(Context context) {
        mContext = context;
    }

    @Override
    public void reportToken() {
        // Reports with no extra parameters and no callback.
        reportToken(null, null);
    }

    @Override
    public void reportToken(Map<String, String> extendParams, final IWDReportTokenCallback callback) {
        // The library's error message is dropped, and a null callback makes both outcomes no-ops.
        KDPushManager.getInstance(Framework.appContext()).reportToken(extendParams, new IReportTokenCallback() {
            @Override
            public void onReportTokenSuccess() {
                if(callback != null){
                    callback.onReportSuccess();
                }
            }

            @Override
            public void onReportTokenFail(String errorMsg) {
                if(callback != null){
                    callback.onReportFail();
                }
            }
        });
    }

    @Override
    public List<ITokenInfo> getTokenList(){
        List<ITokenInfo> tokenInfos = new ArrayList<ITokenInfo>();
        List<TokenInfo> pushTokenList = KDPushManager.getInstance(mContext).getTokens();
        // A null list from the manager gives an empty result, so callers receive a list rather
        // than null.
        if (pushTokenList!=null){
            for (int i = 0; i < pushTokenList.size(); i++) {
                tokenInfos.add(new PushTokenInfo(pushTokenList.get(i)));
            }
        }
        return tokenInfos;
    }
    
    @Override
    public List<String> getTags(){
        return KDPushManager.getInstance(mContext).getTags(mContext);
    }

    /**
     * Read-only adapter over a library TokenInfo that reads its fields on every call, so it
     * reflects later changes to that object.
     */
    private static class PushTokenInfo implements ITokenInfo {

        private TokenInfo tokenInfo;

        public PushTokenInfo(TokenInfo tokenInfo) {
            this.tokenInfo = tokenInfo;
        }

        @Override
        public String getPushChannelName() {
            // The channel name comes from the token's pushType, so a TokenInfo with a null
            // pushType would throw here.
            return tokenInfo.pushType.getPushName();
        }

        @Override
        public String getToken() {
            return tokenInfo.token;
        }
    }
}
