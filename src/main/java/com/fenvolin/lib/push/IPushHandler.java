/*
 * Receives push messages after the library has routed them: the ones to handle, with whether they
 * were already shown, and the ones it dropped.
 */
package com.fenvolin.lib.push;

public interface IPushHandler {

    /**
     * A message to handle, on the main thread. hasNotified is true when the channel has already
     * shown it.
     */
    void onPushHandler(PushConstants.PushType pushType, String pushData, boolean hasNotified);

    /**
     * A message that was dropped, on the main thread.
     */
    void onIgnorePushHandler(PushConstants.PushType pushType, String pushData);
}
