/*
 * Adds SMS code and password inputs, then register and manual-send buttons, below the phone,
 * agreement, code and back controls of PhoneLoginView2. Until startCountdown runs, the code button
 * reports onPhoneSubmit through the base class. After that, codeSent stays true and the button
 * reports onSmsSent with null number and content and manual false. smsNumber and smsContent are
 * public and are set from outside; manual send passes their current values.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

/**
 * SMS registration: phone, SMS code and password. After a code was sent its button counts down 60
 * seconds, then asks for a new code; an SMS can also be sent by hand to smsNumber with smsContent.
 */
public class SmsCodeView extends PhoneLoginView2 {
    public interface Callback {
        void onSmsSubmit(SmsCodeView view, String username, String password, String smsCode);

        void onSmsSent(SmsCodeView view, String username, String smsNumber, String smsContent, boolean manual);
    }

    public final InputItem smsCodeItem;
    public final InputItem passwordItem;
    public String smsNumber;
    public String smsContent;
    /**
     * onCodeClick receives only the phone callback, so the SMS callback is kept here for the
     * resend path.
     */
    private final Callback smsCallback;
    /**
     * Set only by startCountdown and never cleared, so once a code has been sent every later click
     * takes the resend path.
     */
    private boolean codeSent = false;
    private CountDownTimer countdown;

    public SmsCodeView(Context context, PhoneLoginView2.Callback phoneCallback, final Callback callback) {
        super(context, phoneCallback);
        smsCallback = callback;
        smsCodeItem = addInput("短信验证码", false);
        passwordItem = addInput("密码（6-20位字母或数字）", true);
        addButton("注册", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSmsSubmit(SmsCodeView.this, phoneItem.text(), passwordItem.text(), smsCodeItem.text());
            }
        });
        addButton("手动发送短信", new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSmsSent(SmsCodeView.this, phoneItem.text(), smsNumber, smsContent, true);
            }
        });
    }

    @Override
    void onCodeClick(PhoneLoginView2.Callback callback) {
        // A resend passes nulls for number and content and false for manual, which tells it apart
        // from the manual button's call.
        if (codeSent) {
            smsCallback.onSmsSent(this, phoneItem.text(), null, null, false);
        } else {
            super.onCodeClick(callback);
        }
    }

    public void startCountdown() {
        codeSent = true;
        codeButton.setEnabled(false);
        // The previous timer is cancelled so two timers never write the label or re-enable the
        // button at the same time.
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                // Integer division truncates, so 59500 ms left shows as 59.
                codeButton.setText(left / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // Only here is the button enabled again, 60 seconds after the last startCountdown.
                codeButton.setText("重新获取");
                codeButton.setEnabled(true);
            }
        }.start();
    }
}
