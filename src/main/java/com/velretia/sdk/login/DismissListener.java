/*
 * Forwards each dismissal of the dialog it listens to on to LoginManager.onDismissed.
 */
package com.velretia.sdk.login;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final LoginManager manager;

    DismissListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        manager.onDismissed();
    }
}
