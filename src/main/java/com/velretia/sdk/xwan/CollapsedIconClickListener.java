package com.velretia.sdk.xwan;

import android.view.View;

/**
 * The edge icon brings the expanded widget back and restarts the auto-hide countdown.
 */
class CollapsedIconClickListener implements View.OnClickListener {
    final FloatingWidget widget;

    CollapsedIconClickListener(FloatingWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        widget.collapsedIconView.setVisibility(View.GONE);
        widget.contentView.setVisibility(View.VISIBLE);
        widget.scheduleAutoHide();
    }
}
