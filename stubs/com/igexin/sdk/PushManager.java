// Stand-in for the Getui SDK's push manager: starts and stops push, and answers setTag with a
// SetTagCmdMessage (action 10009) sent to the registered GTIntentService.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.SetTagCmdMessage;

public class PushManager {

    static final int MAX_TAGS = 200;

    private static final PushManager sInstance = new PushManager();

    private boolean mPushOn;
    private Class<? extends GTIntentService> mServiceClass;

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context) {
        mPushOn = true;
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        mServiceClass = serviceClass;
    }

    public synchronized void turnOffPush(Context context) {
        mPushOn = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return mPushOn;
    }

    /**
     * The Getui SDK's setTag returns an int result code at once. This stub returns nothing and
     * reports its code only through the SetTagCmdMessage it sends to the registered service, and
     * it sends nothing when no service is registered.
     */
    public synchronized void setTag(Context context, Tag[] tags, String sn) {
        String code;
        if (!mPushOn) {
            code = "20004";
        } else if (tags == null || tags.length == 0) {
            code = "20006";
        } else if (tags.length > MAX_TAGS) {
            code = "20001";
        } else {
            code = "0";
        }
        if (mServiceClass != null) {
            Intent intent = new Intent(context, mServiceClass);
            intent.putExtra(GTIntentService.EXTRA_MESSAGE, new SetTagCmdMessage(sn, code));
            context.startService(intent);
        }
    }
}
