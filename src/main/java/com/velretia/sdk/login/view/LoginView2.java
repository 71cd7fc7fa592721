/*
 * The dialog's first page has a username or phone field, a password field, login and register
 * buttons, and one button per account from loadAccounts. Login passes both trimmed texts to the
 * listener. Picking an account tells the listener first, then writes its username into the field
 * without submitting anything.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.view.View;

import com.velretia.sdk.login.data.Account;

import java.util.ArrayList;

/**
 * The dialog's first page. A saved account picked from the list fills the username.
 */
public class LoginView2 extends LoginItemView {
    public interface LoginViewListener {
        void onRegisterClick(LoginView2 view);

        void onAccountSelected(LoginView2 view, Account account);

        void onLoginSubmit(LoginView2 view, String username, String password);

        ArrayList loadAccounts(LoginView2 view);
    }

    public final InputItem usernameItem;
    public final InputItem passwordItem;

    public LoginView2(Context context, final LoginViewListener listener) {
        super(context);
        usernameItem = addInput("账号/手机号", false);
        // The page itself does not check this field, so an empty password reaches onLoginSubmit as
        // an empty string.
        passwordItem = addInput("密码（手机号可不填）", true);
        addButton("登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoginSubmit(LoginView2.this, usernameItem.text(), passwordItem.text());
            }
        });
        addButton("注册", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRegisterClick(LoginView2.this);
            }
        });
        addAccounts(listener.loadAccounts(this), new AccountPicker() {
            @Override
            public void pick(Account account) {
                listener.onAccountSelected(LoginView2.this, account);
                // The username is written only after the listener has returned; the password field
                // keeps whatever it held.
                usernameItem.editText.setText(account.username);
            }
        });
    }
}
