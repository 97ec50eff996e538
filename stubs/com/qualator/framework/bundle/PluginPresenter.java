// Stand-in for the plug-in framework's activity presenter. The real host maps plug-in contexts,
// themes and intents onto its own; this stand-in hands them through unchanged.
package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PluginPresenter {

    private final Activity mActivity;

    public PluginPresenter(Activity activity) {
        mActivity = activity;
    }

    public Context createContext(Context base) {
        return base;
    }

    /** The host theme for a plug-in theme id, 0 when there is no mapping. */
    public int getTheme(int resId) {
        return 0;
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void startActivityForResult(Intent intent) {
    }
}
