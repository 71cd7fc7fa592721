/*
 * Routes the events of the password login view to LoginManager. A register click opens the
 * register view, and picking a saved account updates the account store. A submit with an empty
 * password sends a valid phone number to phone login and anything else to the password page. A
 * non-empty password is checked with checkUsername and stored on the manager, then goes to doLogin
 * with mode 11 after the loading text is shown.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.login.data.AccountKeys;
import com.velretia.sdk.login.view.LoginView2;
import com.velretia.sdk.utils.ToastUtil;

import java.util.ArrayList;

class LoginViewBinder implements LoginView2.LoginViewListener {
    final LoginManager manager;

    LoginViewBinder(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRegisterClick(LoginView2 view) {
        manager.showRegisterView(true);
    }

    @Override
    public void onAccountSelected(LoginView2 view, Account account) {
        // loading is reset even when account is null.
        manager.loading = false;
        if (account != null) {
            manager.accountStore.save(account);
            Account last = manager.accountStore.get(AccountKeys.LAST_LOGIN);
            // After saving, LAST_LOGIN is cleared only when it names the same user, compared
            // without regard to case.
            if (last != null && (String.valueOf(account.username) + "").equalsIgnoreCase(last.username)) {
                manager.accountStore.set(null, AccountKeys.LAST_LOGIN);
            }
        }
    }

    @Override
    public void onLoginSubmit(LoginView2 view, String username, String password) {
        if (TextUtils.isEmpty(password)) {
            if (manager.isValidPhone(username)) {
                manager.switchToPhone(username);
            } else {
                manager.showPasswordLogin(username);
            }
        } else {
            if (!manager.checkUsername(username, 1)) {
                ToastUtil.show(manager.context, "用户名格式不对\n请输入3-20位字母或数字");
                // A rejected username returns focus to its field and starts no request.
                view.usernameItem.editText.requestFocus();
            } else {
                manager.username = username;
                manager.password = password;
                LoginManager.LoginParams params = manager.new LoginParams();
                params.username = username;
                params.password = password;
                params.mode = 11;
                manager.showLoading("登录中...");
                manager.doLogin(params);
            }
        }
    }

    @Override
    public ArrayList loadAccounts(LoginView2 view) {
        return manager.getAccounts();
    }

}
