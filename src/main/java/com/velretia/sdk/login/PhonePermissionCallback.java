/*
 * First step of a two-step permission chain before login, for the phone permission its messages
 * name. When it is granted, it requests external storage write and fine location, passing a
 * StoragePermissionCallback that holds this object. When it is denied, it shows a long toast and
 * reports failure code 0 to the listener, if one was given.
 */
package com.velretia.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import com.velretia.sdk.SdkListener;
import com.velretia.sdk.grant.PermissionRequester;

class PhonePermissionCallback implements PermissionRequester.PermissionListener {
    final LoginManager manager;
    final Activity activity;
    final SdkListener listener;

    PhonePermissionCallback(LoginManager manager, Activity activity, SdkListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onGranted() {

        PermissionRequester requester = new PermissionRequester();
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        requester.request(activity, permissions, new StoragePermissionCallback(this));
    }

    @Override
    public void onDenied() {
        Toast.makeText(activity, "登录失败。为确保游戏功能正常，请您开启游戏应用设置里的\"电话\"权限",
                Toast.LENGTH_LONG).show();

        if (listener != null) {
            listener.onFailure(0,
                    "登录失败，请开启游戏应用的\"电话\"权限。");
        }
    }

}
