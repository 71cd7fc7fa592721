package com.velretia.sdk.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for runtime permissions. The host forwards no permission result, so a pending request is
 * settled by requestPermissions(), which XSDK.onResume calls when the host comes back.
 */
public class PermissionRequester {
    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    private static Activity pendingActivity;
    private static String[] pendingPermissions;
    private static PermissionListener pendingListener;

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
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, 1);
        }
    }

    /**
     * Settles the pending request, if any: onGranted if now held, else onDenied.
     */
    public static void requestPermissions() {
        PermissionListener listener = pendingListener;
        if (listener == null) {
            return;
        }
        pendingListener = null;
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
