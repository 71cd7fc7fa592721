/*
 * The registration page. Register submits LoginView.MODE_REGISTER with the trimmed account and
 * password, phone registration reads the account field as the number, and close is passed on. Back
 * goes through onBack, so a subclass can send it to another listener.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.velretia.sdk.login.data.Account;

import java.util.ArrayList;

/**
 * The registration page: an account and password, or a phone number in the account field for an
 * SMS registration.
 */
public class RegisterView extends LoginItemView {
    public interface Callback {
        void onBackPressed(RegisterView view);

        void onItemSelected(RegisterView view, int position);

        void onRegisterSubmit(RegisterView view, int mode, String username, String password);

        void onAccountSelected(RegisterView view, Account account);

        void onPhoneSubmit(RegisterView view, String phone);

        void onClose(RegisterView view);

        ArrayList loadAccounts(RegisterView view);
    }

    public final InputItem accountItem;
    public final InputItem passwordItem;
    public final CheckBox agreementView;

    public RegisterView(Context context, final Callback callback) {
        super(context);
        accountItem = addInput("账号（3-20位字母或数字）或手机号", false);
        passwordItem = addInput("密码（6-20位字母或数字）", true);
        agreementView = addAgreement();
        addButton("注册", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account and password are passed on as typed, only trimmed; the length rules
                // in the hints are not enforced here.
                callback.onRegisterSubmit(RegisterView.this, LoginView.MODE_REGISTER, accountItem.text(), passwordItem.text());
            }
        });
        addButton("手机号注册", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account field doubles as the phone field, so the same text may be submitted
                // either way.
                callback.onPhoneSubmit(RegisterView.this, accountItem.text());
            }
        });
        addButton("返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(callback);
            }
        });
        addButton("关闭", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClose(RegisterView.this);
            }
        });
    }

    /**
     * The hook is package-private; RegisterView2 overrides it, so there Callback.onBackPressed is
     * never called.
     */
    void onBack(Callback callback) {
        callback.onBackPressed(this);
    }
}
