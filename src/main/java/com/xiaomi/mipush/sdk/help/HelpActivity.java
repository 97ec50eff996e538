/*
 * An activity that routes its context, lifecycle calls, theme and result launches through a
 * PluginPresenter, then on creation passes its launching intent to o.a and finishes at once.
 */
package com.xiaomi.mipush.sdk.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualator.framework.bundle.PluginPresenter;
import com.xiaomi.mipush.sdk.o;

public class HelpActivity extends Activity {
    /**
     * Built at field initialisation because attachBaseContext, which uses it, runs before
     * onCreate.
     */
    PluginPresenter mPluginPresenter = new PluginPresenter(this);

    protected void attachBaseContext(Context base){
        super.attachBaseContext(mPluginPresenter.createContext(base));
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception thrown by the default back handling is printed and swallowed.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is notified before super.onCreate.
        mPluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        o.a(this, getIntent(), null);
        finish();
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

    public void setTheme(int resId) {
        int patchThemeResId = mPluginPresenter.getTheme(resId);
        // A zero from getTheme means no replacement, so getTheme(resId) returning 0 applies resId
        // unchanged.
        super.setTheme(patchThemeResId != 0 ? patchThemeResId : resId);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter receives each intent before the launch.
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }
}
