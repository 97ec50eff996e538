/*
 * Lets a push payload that arrives by an activity launch take the same path as one received in the
 * app. onCreate reads the payload extra and passes it to PushHelper as arrived, received (with the
 * notified flag set) and clicked, all under the GETUI_PLUS type. It then finishes at once. The
 * PluginPresenter is called from context attachment, the lifecycle callbacks, theme selection and
 * activity starts.
 */
package com.fenvolin.lib.gtpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.qualator.framework.bundle.PluginPresenter;

public class OfflineActivity extends Activity{

    private static final Logger logger = LoggerFactory.getLogger("Getui");

    PluginPresenter mPluginPresenter = new PluginPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter's onCreate runs before super.onCreate.
        mPluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        logger.d("onReceiveMessageData -> Offline");
        String payload = getIntent().getStringExtra("payload");
        if (TextUtils.isEmpty(payload)) {
            logger.d("onReceiveMessageData ->   null ");
        } else {
            logger.d("onReceiveMessageData -> " + payload);
            PushHelper.onPushMessageArrived(getApplicationContext(), PushConstants.PushType.GETUI_PLUS, payload, true);
            PushHelper.onReceivePushData(getApplicationContext(), PushConstants.PushType.GETUI_PLUS, payload, true);
            PushHelper.onPushMessageClicked(getApplicationContext(), PushConstants.PushType.GETUI_PLUS,payload);
        }
        // finish runs whether or not a payload was present, so the activity never stays on screen.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(mPluginPresenter.createContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPluginPresenter.onPause();
    }

    @Override
    public void setTheme(int resid) {
        int theme = mPluginPresenter.getTheme(resid);
        // A presenter result of 0 means it has no theme for this id, and the requested one is
        // kept.
        if (theme == 0){
            theme = resid;
        }
        super.setTheme(theme);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees the intent before the activity is started.
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }
}
