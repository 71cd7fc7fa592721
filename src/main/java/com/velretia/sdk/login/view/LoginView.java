/*
 * The account-and-password page, which reports everything to Callback. Login submits mode 1 with
 * the trimmed field texts, SMS registration selects position 0, and back and close are passed on
 * unchanged. The constructor calls loadAccounts while the view is still being built, then adds one
 * button per account after the fixed buttons. Picking an account first reports it, then submits
 * mode 3 with its username and an empty password.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.velretia.sdk.login.data.Account;

import java.util.ArrayList;

/**
 * The account and password page. A saved account picked from the list logs in with mode 3.
 */
public class LoginView extends LoginItemView {
    /**
     * RegisterView passes this as the mode of its registration submit, beside the login modes 1
     * and 3 used here.
     */
    public static final int MODE_REGISTER = 4;

    public interface Callback {
        void onBackPressed(LoginView view);

        void onItemSelected(LoginView view, int position);

        void onLoginSubmit(LoginView view, int mode, String username, String password);

        void onAccountSelected(LoginView view, Account account);

        void onClose(LoginView view);

        ArrayList loadAccounts(LoginView view);
    }

    public final InputItem accountItem;
    public final InputItem passwordItem;
    public final CheckBox agreementView;

    public LoginView(Context context, final Callback callback, String username) {
        super(context);
        accountItem = addInput("账号", false);
        // The given username fills the field; the focus item is still accountItem, since it was
        // added first.
        accountItem.editText.setText(username);
        passwordItem = addInput("密码", true);
        agreementView = addAgreement();
        addButton("登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 is the typed login; text() trims both values before they are passed on.
                callback.onLoginSubmit(LoginView.this, 1, accountItem.text(), passwordItem.text());
            }
        });
        addButton("短信注册", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemSelected(LoginView.this, 0);
            }
        });
        addButton("返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackPressed(LoginView.this);
            }
        });
        addButton("关闭", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClose(LoginView.this);
            }
        });
        // By this point every final field has been set, so the callback can already read the
        // inputs; the account buttons come after close.
        addAccounts(callback.loadAccounts(this), new AccountPicker() {
            @Override
            public void pick(Account account) {
                callback.onAccountSelected(LoginView.this, account);
                // onAccountSelected runs before the submit, so the callback sees the picked
                // account before the mode 3 login arrives with an empty password.
                callback.onLoginSubmit(LoginView.this, 3, account.username, "");
            }
        });
    }
}
