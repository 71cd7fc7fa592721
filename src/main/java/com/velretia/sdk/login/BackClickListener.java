/*
 * Logs each back click and hands navigation to LoginManager.goBack.
 */
package com.velretia.sdk.login;

import android.view.View;

import com.velretia.sdk.utils.LogUtil;

class BackClickListener implements View.OnClickListener {
    final LoginManager manager;

    BackClickListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {

        LogUtil.i("LoginManager", "onClickBack");
        manager.goBack();

    }
}
