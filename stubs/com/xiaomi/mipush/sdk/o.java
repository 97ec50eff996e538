// Stand-in for the MiPush SDK's entry that takes the intent its help activity was started with; it
// keeps and logs the intent.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class o {

    private static Intent sLastIntent;

    public static synchronized void a(Context context, Intent intent, Bundle extras) {
        sLastIntent = intent;
        Log.d("MiPush", "handle intent " + intent);
    }

    public static synchronized Intent getLastIntent() {
        return sLastIntent;
    }
}
