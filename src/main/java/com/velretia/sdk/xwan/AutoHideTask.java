package com.velretia.sdk.xwan;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread and hides the widget to the edge on the main thread.
 */
class AutoHideTask extends TimerTask {
    final FloatingWidget widget;

    AutoHideTask(FloatingWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                widget.hideToEdge();
            }
        });
    }
}
