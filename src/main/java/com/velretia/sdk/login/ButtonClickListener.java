/*
 * Forwards every click on the view it is attached to the owner's onButtonClick, without checking
 * which view fired.
 */
package com.velretia.sdk.login;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final LoginManager owner;

    ButtonClickListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onClick(View view) {
        owner.onButtonClick();
    }
}
