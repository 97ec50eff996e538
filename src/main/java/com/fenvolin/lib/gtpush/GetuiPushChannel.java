/*
 * Push channel of type GETUI_PLUS that delivers as notifications. Its open, close and tag methods
 * do nothing, and getRegisterTags returns null. Once this channel is registered and flagged
 * enabled, it is a TYPE_NOTIFICATION channel, so it makes PushHelper.isNotificationChannelOpened
 * return true.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;

import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;

import java.util.List;

public class GetuiPushChannel implements IPushChannel {



    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI_PLUS;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_NOTIFICATION;
    }

    @Override
    public void open(Context context) {

    }

    @Override
    public void close(Context context) {

    }

    @Override
    public List<String> getRegisterTags(Context context) {
        return null;
    }

    @Override
    public void setTags(Context context, List<String> list) {

    }

    @Override
    public void deleteTags(Context context, List<String> list) {

    }
}
