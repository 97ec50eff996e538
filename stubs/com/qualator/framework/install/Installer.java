// Stand-in for the plug-in framework's installer: keeps the installed bundles.
package com.qualator.framework.install;

import com.qualator.framework.bundle.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Installer {

    private static final Installer sInstance = new Installer();
    private final List<Bundle> mBundles = new ArrayList<>();

    public static Installer getInstance() {
        return sInstance;
    }

    public synchronized void install(Bundle bundle) {
        mBundles.add(bundle);
        bundle.setInstalled(true);
    }

    public synchronized void uninstall(Bundle bundle) {
        mBundles.remove(bundle);
        bundle.setInstalled(false);
    }

    public synchronized List<Bundle> getInstalledBundle() {
        return new ArrayList<>(mBundles);
    }
}
