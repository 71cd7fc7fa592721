/*
 * When run, requests focus for the edit text held by manager.currentItem.item.
 */
package com.velretia.sdk.login;

class FocusThread extends Thread {
    final LoginManager manager;

    FocusThread(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.currentItem.item.editText.requestFocus();
    }
}
