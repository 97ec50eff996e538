// Stand-in for the plug-in framework's bundle: one plug-in and its Application.
package com.qualator.framework.bundle;

import android.app.Application;

public class Bundle {

    private final Application mApplication;
    private boolean mInstalled;

    public Bundle(Application application) {
        mApplication = application;
    }

    public boolean isInstalled() {
        return mInstalled;
    }

    public Application getApplication() {
        return mApplication;
    }

    /** Set by the Installer. */
    public void setInstalled(boolean installed) {
        mInstalled = installed;
    }
}
