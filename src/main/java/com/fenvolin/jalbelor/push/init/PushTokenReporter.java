/*
 * Reports push tokens by reading the login flag and user type from account shared storage, adding
 * the user type to the request parameters, and passing everything to an anonymous
 * WDReportTokenDelegate whose overrides return those values and the notification switch state.
 */
package com.fenvolin.jalbelor.push.init;

import android.content.Context;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.lib.push.IReportTokenCallback;
import com.fenvolin.lib.push.IReportTokenDelegate;
import com.fenvolin.lib.push.TokenInfo;
import com.fenvolin.lib.push.WDReportTokenDelegate;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.qualator.framework.Framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTokenReporter implements IReportTokenDelegate {
  private Context context;

  public PushTokenReporter(Context context) {
    this.context = context;
  }

  @Override
  public void reportToken(List<TokenInfo> tokenList, IReportTokenCallback callback, Map<String, String> optionalParams) {
    final boolean isLoggedIn;
    final String userType;
    // A null map is replaced so userType can still be added; a non-null caller map is changed in
    // place.
    if(null == optionalParams){
      optionalParams=new HashMap<>();
    }

    isLoggedIn = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false);
    if(isLoggedIn){
      // A missing stored type reads as 0, so a logged-in account without one reports "0".
      int userTypeInt = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getInt("sp_key_unit_user_type", 0);
      userType = String.valueOf(userTypeInt);
    } else {
      userType = "";
    }
    optionalParams.put("userType", userType);
    WDReportTokenDelegate delegate = new WDReportTokenDelegate(Framework.appContext()) {
      @Override
      protected int getNotifyStatus() {
        // Checked whenever the delegate asks, so an open switch gives 1 and a closed one gives 0.
        return WDAppUtils.isNoticeSwicthOpen(Framework.appContext()) ? 1 : 0;
      }

      @Override
      protected String getUserType() {
        return userType;
      }

      @Override
      protected boolean getAuth() {
        return isLoggedIn;
      }
    };
    delegate.reportToken(tokenList, callback, optionalParams);
  }

}
