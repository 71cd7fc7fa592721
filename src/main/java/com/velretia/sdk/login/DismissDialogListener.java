/*
 * Dialog button handler that only dismisses the dialog it belongs to; the index of the pressed
 * button is not read.
 */
package com.velretia.sdk.login;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LoginManager owner;

    DismissDialogListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
