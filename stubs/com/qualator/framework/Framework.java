// Stand-in for the plug-in framework's entry point (the host program that loads this plug-in):
// the application context and the services that plug-ins register by name.
package com.qualator.framework;

import android.content.Context;

import com.qualator.framework.service.ILocalService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Framework {

    private static Context sAppContext;
    private static final Map<String, ILocalService> sServices = new ConcurrentHashMap<>();

    private Framework() {
    }

    /** Called by the host once its Application exists. */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
        sServices.clear();
    }

    public static Context appContext() {
        return sAppContext;
    }

    public static void registerService(String name, ILocalService service) {
        sServices.put(name, service);
    }

    /** The service registered under name, or null. */
    public static ILocalService service(String name) {
        return sServices.get(name);
    }
}
