/*
 * Routes the activity's lifecycle, theme choice and activity launches through a PluginPresenter
 * bound to it, and tells the push SDK's service manager when it is created.
 */
package com.fenvolin.lib.gtpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.GTServiceManager;
import com.qualator.framework.bundle.PluginPresenter;

public class WakkEachActivity extends Activity {
	/**
	 * Created with the instance, so it exists before attachBaseContext, which the framework calls
	 * ahead of onCreate.
	 */
	PluginPresenter pluginPresenter = new PluginPresenter(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The presenter is notified before super.onCreate, while onPause and onDestroy notify it
    	// after super.
    	pluginPresenter.onCreate();
    	super.onCreate(savedInstanceState);
        GTServiceManager.getInstance().onActivityCreate(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginPresenter.onPause();
    }

    @Override
    public void setTheme(int resId) {
        int themeId = pluginPresenter.getTheme(resId);
        // Zero from the presenter means no replacement, so the requested theme is used.
        super.setTheme(themeId != 0 ? themeId : resId);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees each intent before launch; the overload with options does the same.
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }
}
