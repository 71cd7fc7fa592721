/*
 * A phone number page with an agreement box and a code button. The button is kept in a field so
 * subclasses can change its label and enabled state. Its click goes through the package-private
 * onCodeClick, which by default reports onPhoneSubmit, so a subclass can override what the button
 * does.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * The phone number and agreement; its code button asks for an SMS code.
 */
public class PhoneLoginView2 extends LoginItemView {
    public interface Callback {
        void onBackPressed(PhoneLoginView2 view);

        void onPhoneSubmit(PhoneLoginView2 view, String phone);
    }

    public final InputItem phoneItem;
    public final CheckBox agreementView;
    public final Button codeButton;

    public PhoneLoginView2(Context context, final Callback callback) {
        super(context);
        phoneItem = addInput("手机号", false);
        agreementView = addAgreement();
        codeButton = addButton("获取验证码", new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeClick(callback);
            }
        });
        addButton("返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackPressed(PhoneLoginView2.this);
            }
        });
    }

    /**
     * SmsCodeView overrides this to send its resend event once a code has been sent.
     */
    void onCodeClick(Callback callback) {
        callback.onPhoneSubmit(this, phoneItem.text());
    }
}
