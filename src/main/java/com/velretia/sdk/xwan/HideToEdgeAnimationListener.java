package com.velretia.sdk.xwan;

import android.view.View;
import android.view.animation.Animation;

/**
 * After the slide to the edge, the content is gone and the edge icon shows.
 */
class HideToEdgeAnimationListener implements Animation.AnimationListener {
    final FloatingWidget widget;

    HideToEdgeAnimationListener(FloatingWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        widget.contentView.setVisibility(View.GONE);
        widget.collapsedIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
