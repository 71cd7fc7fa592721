/*
 * Finishes the given WXPayEventHandlerActivity on any touch event, including the first down, and
 * returns true so the event is consumed.
 */
package com.velretia.sdk.wxapi;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the blank pay activity closes it.
 */
public class ContentTouchListener implements View.OnTouchListener {
    private final WXPayEventHandlerActivity activity;

    public ContentTouchListener(WXPayEventHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.finish();
        return true;
    }
}
