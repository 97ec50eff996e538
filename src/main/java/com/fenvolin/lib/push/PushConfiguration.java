/*
 * Holds the library's settings, built through Builder. The builder writes straight into a single
 * instance, so build returns that same object every time, and later builder calls still change it.
 */
package com.fenvolin.lib.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What KDPushManager.registerPushChannel is given: lifecycle callbacks, the token report delegate
 * and the push handler.
 */
public class PushConfiguration {

    // Callbacks may be added while a notify loop walks the list; each is kept once.
    private final CopyOnWriteArrayList<IPushLifecycleCallbacks> mPushLifecycleCallbacks = new CopyOnWriteArrayList<>();
    private IReportTokenDelegate mReportTokenDelegate;
    private IPushHandler mPushHandler;
    private KDPushManager.IDefaultTagHandler mDefaultTagHandler;
    private IObtainPushTagDelegate mObtainPushTagDelegate;

    private PushConfiguration() {
    }

    /**
     * Public, so callbacks can also be added after build. A null callback is ignored, a callback
     * equal to one already present is not added twice, and registration order is kept.
     */
    public void registerPushLifecycleCallback(IPushLifecycleCallbacks callback) {
        if (callback != null) {
            mPushLifecycleCallbacks.addIfAbsent(callback);
        }
    }

    public List<IPushLifecycleCallbacks> getPushLifecycleCallbacks() {
        // Returns the live list, not a copy; because the list is copy-on-write, a loop over it
        // sees a snapshot and is not disturbed by a concurrent add.
        return mPushLifecycleCallbacks;
    }

    public IReportTokenDelegate getReportTokenDelegate() {
        return mReportTokenDelegate;
    }

    public IPushHandler getPushHandler() {
        return mPushHandler;
    }

    @Deprecated
    public KDPushManager.IDefaultTagHandler getDefaultTagHandler() {
        return mDefaultTagHandler;
    }

    @Deprecated
    public IObtainPushTagDelegate getObtainPushDelegate() {
        return mObtainPushTagDelegate;
    }

    public static class Builder {

        private final PushConfiguration mConfiguration = new PushConfiguration();

        public Builder registerPushLifecycleCallback(IPushLifecycleCallbacks callback) {
            mConfiguration.registerPushLifecycleCallback(callback);
            return this;
        }

        public Builder reportTokenDelegate(IReportTokenDelegate delegate) {
            // A later call replaces the earlier delegate; null is stored as given.
            mConfiguration.mReportTokenDelegate = delegate;
            return this;
        }

        public Builder pushHandler(IPushHandler pushHandler) {
            mConfiguration.mPushHandler = pushHandler;
            return this;
        }

        public PushConfiguration build() {
            return mConfiguration;
        }
    }
}
