// Stand-in for the app's statistics service: logs each user event and keeps the sent events
// readable, in order.
package com.fenvolin.jalbelor.base.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SendStatisticsLog {

    private static final List<Integer> sSentEvents = new ArrayList<>();

    private SendStatisticsLog() {
    }

    public static void sendUserLog(LogModule module, boolean realTime, boolean withUser, int eventId,
                                   String label, Map<String, String> params) {
        synchronized (sSentEvents) {
            sSentEvents.add(eventId);
        }
        Log.i("statistics", module + " event " + eventId + " label=" + label + " params=" + params);
    }

    /** The event ids sent so far, oldest first. */
    public static List<Integer> getSentEvents() {
        synchronized (sSentEvents) {
            return new ArrayList<>(sSentEvents);
        }
    }
}
