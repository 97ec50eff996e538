/*
 * Plugin application that wires up push support: it supplies PushInitTask as its init work,
 * registers PushServiceImpl under the name "push_service", and listens for local broadcasts that
 * either trigger a token report or forward received push data to PushHelper. The receiver is
 * registered in onCreateWhenInit and unregistered in onDestroy. The report helpers fetch the
 * service by name on each call, so they depend on onCreateWhenInit having registered it first.
 */
package com.fenvolin.jalbelor.push.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.fenvolin.jalbelor.base.application.PluginApplication;
import com.fenvolin.jalbelor.framework.CommonCallback;
import com.fenvolin.jalbelor.push.api.IPushService;
import com.fenvolin.jalbelor.push.api.IWDReportTokenCallback;
import com.fenvolin.jalbelor.push.impl.PushServiceImpl;
import com.fenvolin.jalbelor.push.init.PushInitTask;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.init.InitTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushApplication extends PluginApplication {
    private BroadcastReceiver receiver;

    /**
     * Builds a new list on every call, holding a single PushInitTask.
     */
    public List<InitTask> getInitTaskList() {
        List<InitTask> initTasks = new ArrayList<>();
        initTasks.add(new PushInitTask());

        return initTasks;
    }

    public void onCreateWhenInit() {
        // The service is registered before the receiver is, so any broadcast handled afterwards
        // can resolve "push_service".
        Framework.registerService("push_service", new PushServiceImpl(Framework.appContext()));
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with no intent or no action is ignored rather than failing in the
                // switch.
                if (intent == null) return;
                String action = intent.getAction();
                if (null == action){
                    return;
                }
                switch (action){
                    // A logout reports the token with scene "4", the same scene as a plain
                    // REPORT_TOKEN request.
                    case "qualator.intent.action.ACCOUNT_LOGOUT":
                        reportTokenWithScene("4");
                        break;
                    case "qualator.push.intent.action.PUSH_RECEIVE_DATA":
                        String pushData = intent.getStringExtra("push_receive_data");
                        // The payload from the "push_receive_data" extra is passed on as GETUI
                        // data with the last flag false; it is null when the extra is missing.
                        PushHelper.onReceivePushData(Framework.appContext(), PushConstants.PushType.GETUI, pushData, false);
                        break;
                    case "qualator.intent.action.push.REPORT_TOKEN":
                        reportTokenWithScene("4");
                        break;
                    case "qualator.intent.action.push.REPORT_TOKEN_WITH_CALLBACK":
                        // The callback arrives as a Serializable extra keyed by CommonCallback's
                        // class name; when it is absent the value is null and the report still
                        // runs, but no result is delivered.
                        CommonCallback callback = (CommonCallback) intent.getSerializableExtra(CommonCallback.class.getName());
                        reportTokenWithCallback(callback, "4");
                        break;
                    case "qualator.intent.action.push.REPORT_TOKEN_WITH_PARAM":
                        // The scene comes from the "userScene" extra and goes into the report map
                        // unchanged, even when it is null.
                        String scene = intent.getStringExtra("userScene");
                        reportTokenWithScene(scene);
                        break;
                }
            }
        };
        // These actions must match the switch cases above: a case whose action is not added here
        // never receives a broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("qualator.intent.action.ACCOUNT_LOGOUT");
        intentFilter.addAction("qualator.push.intent.action.PUSH_RECEIVE_DATA");
        intentFilter.addAction("qualator.intent.action.push.REPORT_TOKEN");
        intentFilter.addAction("qualator.intent.action.push.REPORT_TOKEN_WITH_CALLBACK");
        intentFilter.addAction("qualator.intent.action.push.REPORT_TOKEN_WITH_PARAM");
        WDLocalBroadcastUitl.registerReceiver(Framework.appContext(), receiver, intentFilter);
    }

    /**
     * Wraps the scene in a map under "userScene" and reports without a callback, so the result is
     * discarded.
     */
    private void reportTokenWithScene(String scene) {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("userScene",scene);
        IPushService service = (IPushService) Framework.service("push_service");
        service.reportToken(extraInfo,null);
    }

    private void reportTokenWithCallback(final CommonCallback callback, String scene) {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("userScene",scene);
        IPushService service = (IPushService) Framework.service("push_service");
        // Adapts the service callback to CommonCallback: success maps to success(), and failure
        // maps to failed(-1, "report token failed!").
        service.reportToken(extraInfo, new IWDReportTokenCallback() {
            @Override
            public void onReportSuccess() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void onReportFail() {
                if (callback != null) {
                    callback.failed(-1, "report token failed!");
                }
            }
        });
    }

    @Override
    public void onDestroy(Bundle bundle) {
        super.onDestroy(bundle);
        // The receiver is null when onCreateWhenInit never ran, and then there is nothing to
        // unregister.
        if (receiver != null) {
            WDLocalBroadcastUitl.unregisterReceiver(Framework.appContext(), receiver);
        }
    }
}
