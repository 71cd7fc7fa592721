package com.velretia.sdk;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.velretia.sdk.login.LoginManager;
import com.velretia.sdk.xwan.FloatingWidget;

class SensorWatcher implements SensorEventListener {
    final Activity activity;
    final XSDK outerXsdk;

    SensorWatcher(final XSDK xsdk, Activity activity) {
        this.outerXsdk = xsdk;
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Motion is ignored until a user is logged in.
        if (!LoginManager.getInstance().isLoggedIn()) return;
        
        // Arms when Z is falling and below -9, which means gravity points out of the screen back,
        // so the device is face down.
        if (event.values[2] < outerXsdk.lastAccelZ && event.values[2] < -9) {
            outerXsdk.fallDetected = true;
        }
        if (outerXsdk.fallDetected) {
            // After arming, Z above 5 (face up again) toggles the widget once and disarms.
            if (event.values[2] > 5) {
                outerXsdk.fallDetected = false;
                FloatingWidget.getInstance(activity).toggleVisibility();
            }
        }
        // Kept for the falling-Z comparison on the next event.
        outerXsdk.lastAccelZ = event.values[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
