/*
 * Asks the owner to refresh the LoginItemView held as the given view's tag; the tag must be a
 * LoginItemView for the cast to succeed.
 */
package com.velretia.sdk.login;

import android.view.View;

import com.velretia.sdk.login.view.LoginItemView;

class RefreshTagThread extends Thread {
    final LoginManager owner;
    final View view;

    RefreshTagThread(LoginManager loginManager, View view) {
        owner = loginManager;
        this.view = view;
    }

    @Override
    public void run() {
        owner.refreshItem((LoginItemView) view.getTag());
    }
}
