/*
 * Finishes an exit animation. It takes the hidden view out of layout with GONE, then resets and
 * refreshes the LoginItemView stored as the tag of the listener's tag view.
 */
package com.velretia.sdk.login;

import android.view.View;

import com.velretia.sdk.login.view.LoginItemView;

class HideViewThread extends Thread {
    final ViewAnimationListener animListener;

    HideViewThread(ViewAnimationListener listener) {
        animListener = listener;
    }

    @Override
    public void run() {
        // The item is reset before it is refreshed.
        animListener.hideView.setVisibility(View.GONE);
        // A tag that is not a LoginItemView fails this cast, and a null tag fails at reset.
        LoginItemView item = (LoginItemView) animListener.tagView.getTag();
        item.reset();
        animListener.owner.refreshItem(item);
    }
}
