// Stand-in for the Getui SDK's notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private final String mContent;

    public GTNotificationMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
