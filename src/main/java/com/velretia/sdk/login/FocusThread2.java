/*
 * For a LoginView item, moves focus to its account field, then clears the owner's focusLocked flag
 * whatever the item's type.
 */
package com.velretia.sdk.login;

import com.velretia.sdk.login.view.LoginItemView;
import com.velretia.sdk.login.view.LoginView;

class FocusThread2 extends Thread {
    final LoginItemView item;
    final LoginManager owner;

    FocusThread2(LoginManager loginManager, LoginItemView item) {
        owner = loginManager;
        this.item = item;
    }

    @Override
    public void run() {
        if (item instanceof LoginView) {
            ((LoginView) item).accountItem.editText.requestFocus();
        }
        owner.focusLocked = false;
    }
}
