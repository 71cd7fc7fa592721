/*
 * Makes the given view visible, then asks the owner to refresh the LoginItemView stored as its
 * tag.
 */
package com.velretia.sdk.login;

import android.view.View;

import com.velretia.sdk.login.view.LoginItemView;

class ShowViewThread extends Thread {
    final LoginManager owner;
    final View view;

    ShowViewThread(LoginManager loginManager, View view) {
        owner = loginManager;
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
        owner.refreshItem((LoginItemView) view.getTag());
    }
}
