// Stand-in for the app's utility library: whether the user allows this app's notifications.
package com.fenvolin.android.lib.wdutils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class WDAppUtils {

    private WDAppUtils() {
    }

    public static boolean isNoticeSwicthOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
