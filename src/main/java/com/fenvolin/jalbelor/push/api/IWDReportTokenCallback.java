/*
 * Receives the outcome of a token report, success or failure, with no details.
 */
package com.fenvolin.jalbelor.push.api;

public interface IWDReportTokenCallback {
    void onReportSuccess();

    void onReportFail();
}
