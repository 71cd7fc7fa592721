/*
 * Second step of the permission chain. Once access is granted, it prepares the device id through
 * DeviceIdStore and then starts login through the manager, using the activity and listener kept by
 * the parent PhonePermissionCallback. A denial shows a long toast and reports failure code 0 to
 * that listener, if there is one.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;
import android.widget.Toast;

import com.velretia.sdk.device.DeviceIdStore;
import com.velretia.sdk.grant.PermissionRequester;
import com.velretia.sdk.utils.LogUtil;

class StoragePermissionCallback implements PermissionRequester.PermissionListener {
    final PhonePermissionCallback parent;

    StoragePermissionCallback(PhonePermissionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onGranted() {
        DeviceIdStore.getInstance(parent.activity).init(parent.activity);

        String lastDeviceId = DeviceIdStore.getInstance(parent.activity).getDeviceId(
                        parent.activity);
        LogUtil.i("deviceId", "lastDeviceId: " + lastDeviceId);
        // A non-empty stored id becomes both the current and the saved id; otherwise the store's
        // existing currentDeviceId is saved.
        if (!TextUtils.isEmpty(lastDeviceId)) {
            DeviceIdStore.getInstance(parent.activity).currentDeviceId = lastDeviceId;
            DeviceIdStore.getInstance(parent.activity).savedDeviceId = lastDeviceId;
        } else {
            DeviceIdStore.getInstance(parent.activity).saveDeviceId(parent.activity,
                            DeviceIdStore.getInstance(parent.activity).currentDeviceId);
        }

        // init finish, start login
        parent.manager.startLogin(parent.activity, parent.listener);
    }

    @Override
    public void onDenied() {
        Toast.makeText(parent.activity, "登录失败。为确保游戏功能正常，请您开启游戏应用设置里的\"存储\"权限",
                        Toast.LENGTH_LONG)
                .show();

        // Without a listener, the toast is the only sign of the denial and login never starts.
        if (parent.listener != null) {
            parent.listener.onFailure(0,
                            "登录失败，请开启游戏应用的\"存储\"权限。");
        }
    }
}
