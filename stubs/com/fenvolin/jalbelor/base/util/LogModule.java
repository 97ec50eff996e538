// Stand-in for the app's base library: the modules that statistics events are filed under.
package com.fenvolin.jalbelor.base.util;

public enum LogModule {
    PUSH
}
