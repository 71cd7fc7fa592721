/*
 * Watches accelerometer readings and toggles the floating widget when the Z value drops sharply
 * and then comes back up, but only while a user is logged in. The previous Z value and the
 * pending-drop flag live on the XSDK instance, not here, so a watcher that replaces an older one
 * keeps its state.
 */
package com.velretia.sdk;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.velretia.sdk.login.LoginManager;
import com.velretia.sdk.xwan.FloatingWidget;

class SensorWatcher implements SensorEventListener {
    final Activity activity;
    final XSDK xsdk;

    SensorWatcher(final XSDK xsdk, Activity activity) {
        this.xsdk = xsdk;
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While logged out, lastAccelZ is not updated either, so the first reading after login is
        // compared with an old value.
        if (!LoginManager.getInstance().isLoggedIn()) return;
        
        // A drop needs Z both lower than the previous reading and below -9. A later reading above
        // 5, for example going from -9.5 to 6, clears the flag and toggles the widget exactly
        // once.
        if (event.values[2] < xsdk.lastAccelZ && event.values[2] < -9) {
            xsdk.fallDetected = true;
        }
        if (xsdk.fallDetected) {
            if (event.values[2] > 5) {
                xsdk.fallDetected = false;
                FloatingWidget.getInstance(activity).toggleVisibility();
            }
        }
        xsdk.lastAccelZ = event.values[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
