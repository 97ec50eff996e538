/*
 * The one point where token reports leave the library; the params map carries extra upload fields
 * from the caller.
 */
package com.fenvolin.lib.push;

import java.util.List;
import java.util.Map;

/**
 * Sends the tokens to the app's back end and answers through the callback.
 */
public interface IReportTokenDelegate {

    void reportToken(List<TokenInfo> tokens, IReportTokenCallback callback, Map<String, String> params);
}
