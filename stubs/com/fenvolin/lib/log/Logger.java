// Stand-in for the app's logging library: writes to android.util.Log under the logger's tag.
package com.fenvolin.lib.log;

import android.util.Log;

public class Logger {

    private final String mTag;

    Logger(String tag) {
        mTag = tag;
    }

    public void v(String msg) {
        Log.v(mTag, msg);
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }

    public void e(String msg, Throwable t) {
        Log.e(mTag, msg, t);
    }

    /**
     * A structured line: keyValues alternate keys and values.
     */
    public void du(String subTag, String msg, Object[] keyValues) {
        StringBuilder line = new StringBuilder(subTag).append(": ").append(msg);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            line.append(", ").append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.d(mTag, line.toString());
    }
}
