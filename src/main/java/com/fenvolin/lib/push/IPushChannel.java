/*
 * The contract for one push channel: its type, whether it delivers system notifications or
 * payloads to the app, starting and stopping it, and managing its tags.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

public interface IPushChannel {

    enum NotifyType {
        TYPE_NOTIFICATION, TYPE_PAYLOAD
    }

    PushConstants.PushType getPushType();

    NotifyType getNotifyType();

    void open(Context context);

    void close(Context context);

    List<String> getRegisterTags(Context context);

    void setTags(Context context, List<String> tags);

    void deleteTags(Context context, List<String> tags);
}
