package com.velretia.sdk.xwan;

import android.view.animation.Animation;

/**
 * The menu is made visible before its fade-in starts, so nothing is left to do here.
 */
class MenuFadeInListener implements Animation.AnimationListener {
    final FloatTouchListener owner;

    MenuFadeInListener(FloatTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
