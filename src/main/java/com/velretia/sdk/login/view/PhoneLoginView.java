/*
 * A phone page with a number field and a code field that starts out GONE. The code field appears
 * only when outside code calls showCodeStep. Get code passes the trimmed number to onPhoneSubmit.
 * Login passes stage 1 with both texts even while the code field is hidden, and the other buttons
 * switch page or go back. Account buttons write the picked username into the phone field after
 * telling the listener.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.view.View;

import com.velretia.sdk.login.data.Account;

import java.util.ArrayList;

/**
 * Phone login: the number first, then the SMS code once one was sent.
 */
public class PhoneLoginView extends LoginItemView {
    public interface PhoneLoginListener {
        void onBackPressed(PhoneLoginView view);

        void onClose(PhoneLoginView view);

        void onItemSelected(PhoneLoginView view, int position);

        void onPhoneSubmit(PhoneLoginView view, String phone);

        void onCodeSubmit(PhoneLoginView view, int stage, String phone, String authCode);

        ArrayList loadAccounts(PhoneLoginView view);

        void onAccountSelected(PhoneLoginView view, Account account);
    }

    public final InputItem phoneItem;
    public final InputItem codeItem;

    public PhoneLoginView(Context context, final PhoneLoginListener listener, String phone) {
        super(context);
        phoneItem = addInput("手机号", false);
        phoneItem.editText.setText(phone);
        // The hidden code input comes second, so item stays phoneItem and the first focus goes to
        // the number.
        codeItem = addInput("验证码", false);
        codeItem.editText.setVisibility(GONE);
        addButton("获取验证码", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhoneSubmit(PhoneLoginView.this, phoneItem.text());
            }
        });
        addButton("登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stage 1 is the only stage this page sends.
                listener.onCodeSubmit(PhoneLoginView.this, 1, phoneItem.text(), codeItem.text());
            }
        });
        addButton("账号密码登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 asks the listener for the account-and-password page.
                listener.onItemSelected(PhoneLoginView.this, 0);
            }
        });
        addButton("返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackPressed(PhoneLoginView.this);
            }
        });
        addAccounts(listener.loadAccounts(this), new AccountPicker() {
            @Override
            public void pick(Account account) {
                listener.onAccountSelected(PhoneLoginView.this, account);
                // The listener is told first, then the picked account's username is written into
                // the phone field.
                phoneItem.editText.setText(account.username);
            }
        });
    }

    /**
     * The code step: the code field shows and takes the focus.
     */
    public void showCodeStep() {
        codeItem.editText.setVisibility(VISIBLE);
        // Focus is requested only after the field is made visible, since a GONE view cannot take
        // focus.
        codeItem.editText.requestFocus();
    }
}
