// Stand-in for the Getui SDK's service manager, to which the wake activity hands itself; the
// stand-in only logs the hand-over.
package com.igexin.sdk;

import android.app.Activity;
import android.util.Log;

public class GTServiceManager {

    private static final GTServiceManager sInstance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return sInstance;
    }

    public void onActivityCreate(Activity activity) {
        Log.d("GTServiceManager", "onActivityCreate " + activity.getClass().getName());
    }
}
