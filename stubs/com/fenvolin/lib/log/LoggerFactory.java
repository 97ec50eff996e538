// Stand-in for the app's logging library: one Logger per tag.
package com.fenvolin.lib.log;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }
}
