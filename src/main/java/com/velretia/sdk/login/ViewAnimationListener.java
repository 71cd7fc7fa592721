/*
 * Acts only when an animation ends. It posts a HideViewThread to the owner's handler, which calls
 * its run method on the handler's thread as a plain Runnable rather than starting a new thread.
 */
package com.velretia.sdk.login;

import android.view.View;
import android.view.animation.Animation;

class ViewAnimationListener implements Animation.AnimationListener {
    final LoginManager owner;
    final View tagView;
    final View hideView;

    ViewAnimationListener(LoginManager loginManager, View hideView, View tagView) {
        owner = loginManager;
        this.hideView = hideView;
        this.tagView = tagView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With no handler, nothing is posted, so the view stays visible and its item is not reset.
        if (owner.handler != null) {
            owner.handler.post(new HideViewThread(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
