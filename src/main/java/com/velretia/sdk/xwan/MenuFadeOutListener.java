/*
 * Hides the owning widget's background view when the fade-out animation ends; it reaches the
 * widget through the FloatTouchListener it is given, and start and repeat do nothing.
 */
package com.velretia.sdk.xwan;

import android.view.View;
import android.view.animation.Animation;

/**
 * Closes the menu once its fade-out ends.
 */
class MenuFadeOutListener implements Animation.AnimationListener {
    final FloatTouchListener owner;

    MenuFadeOutListener(FloatTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.widget.backgroundView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
