/*
 * Push service contract: report the device token, optionally with extra parameters and a result
 * callback, and read current tokens and tags.
 */
package com.fenvolin.jalbelor.push.api;

import com.qualator.framework.service.ILocalService;

import java.util.List;
import java.util.Map;

public interface IPushService extends ILocalService {
    void reportToken();

    void reportToken(Map<String,String> extendParams, IWDReportTokenCallback callback);

    List<ITokenInfo> getTokenList();

    List<String> getTags();
}
