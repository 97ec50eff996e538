/*
 * Reads and writes each channel's token in the push preferences under key_push_token_ plus the
 * channel name, for example key_push_token_GETUI.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one token per channel.
 */
class TokenProvider {

    private static final String KEY_TOKEN = "key_push_token_";

    static String getToken(Context context, PushConstants.PushType pushType) {
        return PrefsStorage.getString(context, KEY_TOKEN + pushType.getPushName());
    }

    static void saveToken(Context context, PushConstants.PushType pushType, String token) {
        // A null token removes the entry, because SharedPreferences treats putString with null as
        // a remove.
        PrefsStorage.setString(context, KEY_TOKEN + pushType.getPushName(), token);
    }

    /**
     * A TokenInfo for each channel that has a stored token, in PushType order; empty when none.
     */
    static List<TokenInfo> getTokens(Context context) {
        List<TokenInfo> tokens = new ArrayList<>();
        for (PushConstants.PushType pushType : PushConstants.PushType.values()) {
            String token = getToken(context, pushType);
            // Null and empty tokens are both skipped, so a channel whose saved token is empty is
            // left out.
            if (!TextUtils.isEmpty(token)) {
                tokens.add(new TokenInfo(pushType, token));
            }
        }
        return tokens;
    }
}
