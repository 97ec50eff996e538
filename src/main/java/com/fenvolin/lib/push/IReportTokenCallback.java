/*
 * The outcome of one token report: success, or failure with a message.
 */
package com.fenvolin.lib.push;

public interface IReportTokenCallback {

    void onReportTokenSuccess();

    void onReportTokenFail(String errMsg);
}
