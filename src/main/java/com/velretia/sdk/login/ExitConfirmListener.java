/*
 * Turns dialog cancel events into a double-press exit. While the owner is not transitioning, a
 * cancel within 600 ms of the previous one drops pending login callbacks, marks the flow
 * cancelled, closes it and notifies any cancel listener.
 */
package com.velretia.sdk.login;

import com.velretia.sdk.login.data.AbstractLoginCallback;
import com.velretia.sdk.ui.dialog.DialogHelper;

class ExitConfirmListener implements DialogHelper.DialogCancelListener {
    final LoginManager owner;

    ExitConfirmListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onCancel() {
        if (!owner.isTransitioning()) {
            // A second cancel within 600 ms closes the login flow.
            if (System.currentTimeMillis() - owner.lastBackTime < 600) {
                AbstractLoginCallback.cancelAll();
                owner.callback = null;
                owner.cancelled = true;
                owner.resetState();
                owner.close();
                if (owner.cancelListener != null) {
                    owner.cancelListener.onCancel();
                }
                return;
            }
            // Outside the window this press becomes the new baseline: cancels at 1000 then 1700 ms
            // do not close, but another at 2100 ms does.
            owner.lastBackTime = System.currentTimeMillis();
        }
    }
}
