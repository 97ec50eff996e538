/*
 * An IPushHandler that also sees every incoming message before that message is handled or dropped.
 */
package com.fenvolin.lib.push;

public interface IPushHandlerPlus extends IPushHandler {

    /**
     * Every message as it arrives, on the calling thread, before any is dropped.
     */
    void onReceivePushData(PushConstants.PushType pushType, String pushData, boolean isGlobalNotify);
}
