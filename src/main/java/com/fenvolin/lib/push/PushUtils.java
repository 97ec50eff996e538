/*
 * Shared static helpers for the push module: posting work to the main thread, checking process
 * identity and network state, mapping push types to numeric codes, and blocking until
 * KDPushManager reports it has initialized. Posting runs through one Handler bound to the main
 * Looper, and isMainProcess relies on getCurrentProcessName.
 */
package com.fenvolin.lib.push;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

class PushUtils {

    private static final Logger logger = LoggerFactory.getLogger("kdpush");

    /**
     * Created once when the class loads and bound to the main Looper, so every Runnable posted
     * here runs on the main thread, whichever thread posts it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable r, long delayMs) {
        mainHandler.postDelayed(r, delayMs);
    }

    public static boolean isMainProcess(Context context) {
        // Starts as true, so an exception from the lookup below counts as the main process; an
        // empty name returned by the lookup differs from the package name and gives false.
        boolean isMainProcess = true;
        try {
            String currProcessName = PushUtils.getCurrentProcessName(context);
            String mainProcessName = context.getPackageName();
            if (!currProcessName.equals(mainProcessName)) {
                isMainProcess = false;
            }
        } catch (Exception ex) {
        }
        return isMainProcess;
    }

    public static void post(Runnable r) {
        // A zero delay still goes through the queue, so the Runnable runs on a later main-loop
        // turn, not inline.
        postDelayed(r, 0);
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns "" when there is no ActivityManager, when the process list is null or
        // unreadable, when a null entry is met (the scan stops there), or when no entry has this
        // pid.
        if(activityManager == null) return "";
        List<ActivityManager.RunningAppProcessInfo> list = null;
        try {
            list = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if(appProcess == null){
                return "";
            }
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context ctx) {
        try {
            // Missing context or any exception is treated as online; only a null active network
            // gives false.
            if (ctx == null) {
                return true;
            }
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                return networkInfo.isAvailable() || networkInfo.isConnected();
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Unlisted types, including null, fall back to the GETUI code; for example XINGE gives 3002
     * and GETUI_PLUS gives 3001.
     */
    public static int getPushTypeCode(PushConstants.PushType type){
        if(type == PushConstants.PushType.GETUI){
            return 3001;
        } else if(type == PushConstants.PushType.XIAOMI){
            return 2001;
        } else if(type == PushConstants.PushType.XINGE){
            return 3002;
        } else if(type == PushConstants.PushType.HW){
            return 2002;
        } else if(type == PushConstants.PushType.MZ){
            return 2003;
        }
        return 3001;
    }

    public static void waitForPushInit(Context context){
        long startTime = System.currentTimeMillis();
        KDPushManager pushManager = KDPushManager.getInstance(context);
        if(!pushManager.hasInit()){
            // The lock is the current thread's name string, and wait(10) makes the loop poll
            // hasInit roughly every 10 ms until it becomes true, with no timeout.
            Object lock  = Thread.currentThread().getName();
            synchronized (lock){
                while (!pushManager.hasInit()){
                    try {
                        logger.v("wait push init:"+Thread.currentThread().getName());
                        lock.wait(10);
                    } catch (Throwable e){

                    }
                }
            }
        }
        long spentTime = System.currentTimeMillis()-startTime;
        // Waiting is only reported afterwards: more than 1000 ms logs an error, but the call still
        // returns.
        if(spentTime>1000L){
            logger.e("wait push init spent too much time:"+spentTime);
        }
    }
}
