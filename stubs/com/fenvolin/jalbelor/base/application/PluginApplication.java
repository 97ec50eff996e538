// Stand-in for the app's base library: the Application type that the plug-in framework creates for
// each plug-in. It observes push data, which PushDataObservable hands to it.
package com.fenvolin.jalbelor.base.application;

import android.app.Application;

import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.init.InitTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PluginApplication extends Application implements Observer {

    /** The tasks the framework runs before onCreateWhenInit(). */
    public List<InitTask> getInitTaskList() {
        return new ArrayList<>();
    }

    public void onCreateWhenInit() {
    }

    public void onDestroy(Bundle bundle) {
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
