/*
 * Starts WebActivity from the owner's context with "urltag" set to "account", then dismisses the
 * dialog on any button press. The launch request is made before the dismissal.
 */
package com.velretia.sdk.login;

import android.content.DialogInterface;
import android.content.Intent;

import com.velretia.sdk.activity.WebActivity;

class OpenAccountWebListener implements DialogInterface.OnClickListener {
    final LoginManager owner;

    OpenAccountWebListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(owner.context, WebActivity.class);
        intent.putExtra("urltag", "account");
        owner.context.startActivity(intent);
        dialogInterface.dismiss();
    }
}
