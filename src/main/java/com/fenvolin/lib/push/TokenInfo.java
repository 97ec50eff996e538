/*
 * Pairs a channel with its token. Equality and the hash use both fields and handle nulls, so equal
 * pairs collapse in sets and maps.
 */
package com.fenvolin.lib.push;

import android.text.TextUtils;

public class TokenInfo {

    /**
     * Public and mutable: changing either field of an instance held in a HashSet, or used as a map
     * key, breaks its lookup.
     */
    public PushConstants.PushType pushType;
    public String token;

    public TokenInfo(PushConstants.PushType pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TokenInfo)) {
            return false;
        }
        TokenInfo other = (TokenInfo) o;
        return pushType == other.pushType && TextUtils.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        return (pushType == null ? 0 : pushType.hashCode()) * 31 + (token == null ? 0 : token.hashCode());
    }

    @Override
    public String toString() {
        return "[" + (pushType == null ? null : pushType.getPushName()) + ":" + token + "]";
    }
}
