package com.velretia.sdk.grant;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks for runtime permissions. The host forwards no permission result, so a pending request is
 * settled by requestPermissions(), which XSDK.onResume calls when the host comes back: only once
 * the activity has paused for the permission screen since the request, so that the resume that
 * follows the request itself (a login started in onCreate) leaves it pending.
 */
public class PermissionRequester {
    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    private static Activity pendingActivity;
    private static String[] pendingPermissions;
    private static PermissionListener pendingListener;
    private static boolean pendingPaused;

    /**
     * Notes the pending activity's pause, the sign that the permission screen took its place.
     */
    private static final Application.ActivityLifecycleCallbacks pauseWatcher = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == pendingActivity) {
                pendingPaused = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Answers onGranted at once when every permission is held, else asks the activity for them.
     */
    public void request(Activity activity, String[] permissions, PermissionListener listener) {
        if (allGranted(activity, permissions)) {
            listener.onGranted();
            return;
        }
        pendingActivity = activity;
        pendingPermissions = permissions;
        pendingListener = listener;
        pendingPaused = false;
        activity.getApplication().unregisterActivityLifecycleCallbacks(pauseWatcher);
        activity.getApplication().registerActivityLifecycleCallbacks(pauseWatcher);
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, 1);
        }
    }

    /**
     * Settles the pending request, if any, once its activity has paused: onGranted if now held,
     * else onDenied.
     */
    public static void requestPermissions() {
        PermissionListener listener = pendingListener;
        if (listener == null || !pendingPaused) {
            return;
        }
        pendingListener = null;
        pendingActivity.getApplication().unregisterActivityLifecycleCallbacks(pauseWatcher);
        if (allGranted(pendingActivity, pendingPermissions)) {
            listener.onGranted();
        } else {
            listener.onDenied();
        }
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
