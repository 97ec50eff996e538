/*
 * Adapts the Getui SDK's PushManager singleton to IPushChannel: opening initializes the SDK and
 * registers GeTuiIntentService, closing turns push off, and tags are sent as one full set.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;

import java.util.List;

/**
 * The Getui transparent-message channel. Its client id is the GETUI token, and its messages reach
 * GeTuiIntentService as payloads.
 */
public class GetuiPlusPushChannel implements IPushChannel {

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_PAYLOAD;
    }

    @Override
    public void open(Context context) {
        PushManager.getInstance().initialize(context);
        PushManager.getInstance().registerPushIntentService(context, GeTuiIntentService.class);
    }

    @Override
    public void close(Context context) {
        PushManager.getInstance().turnOffPush(context);
    }

    @Override
    public List<String> getRegisterTags(Context context) {
        // Always null, not an empty list, so callers must check for null.
        return null;
    }

    /**
     * The SDK answers in GeTuiIntentService.onReceiveCommandResult with action 10009.
     */
    @Override
    public void setTags(Context context, List<String> list) {
        // The list must not be null; an empty list produces an empty Tag array, and duplicates are
        // passed on as given.
        Tag[] tags = new Tag[list.size()];
        for (int i = 0; i < list.size(); i++) {
            tags[i] = new Tag();
            tags[i].setName(list.get(i));
        }
        // The serial string is the current time in milliseconds, so two calls in the same
        // millisecond share one.
        PushManager.getInstance().setTag(context, tags, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void deleteTags(Context context, List<String> list) {
        // setTag replaces the whole tag set, so tags left out of it are already gone.
    }
}
