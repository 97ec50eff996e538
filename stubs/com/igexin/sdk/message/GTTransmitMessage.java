// Stand-in for the Getui SDK's transparent message.
package com.igexin.sdk.message;

/**
 * Only the task id and the payload are kept here, while the Getui SDK's message also carries
 * further fields, such as a message id.
 */
public class GTTransmitMessage {

    private final String mTaskId;
    private final byte[] mPayload;

    public GTTransmitMessage(String taskId, byte[] payload) {
        mTaskId = taskId;
        mPayload = payload;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
