/*
 * Routes the three register view actions to LoginManager. Back shows the login page, phone opens
 * phone login with no number, and login opens password login with an empty name.
 */
package com.velretia.sdk.login;

import com.velretia.sdk.login.view.RegisterView2;

class RegisterViewBinder implements RegisterView2.RegisterViewListener {
    final LoginManager manager;

    RegisterViewBinder(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBackPressed(RegisterView2 view) {
        manager.showLoginPage();
    }

    @Override
    public void onPhoneClick(RegisterView2 view) {
        manager.switchToPhone("");
    }

    @Override
    public void onLoginClick(RegisterView2 view) {
        manager.showPasswordLogin("");
    }

}
