// Stand-in for the app's build settings: the environment comes from the system property "wd.env".
package com.fenvolin.jalbelor.build;

public final class WDBuild {

    public static final String WD_TEST_ENV = "test";

    private WDBuild() {
    }

    public static String getEnv() {
        return System.getProperty("wd.env", "online");
    }
}
