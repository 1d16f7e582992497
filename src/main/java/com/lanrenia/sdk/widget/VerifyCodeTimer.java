package com.lanrenia.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

/**
 * Countdown for the verification-code button. bind() must be called before startCountdown(), or
 * the button is null on the first tick.
 */
public class VerifyCodeTimer extends CountDownTimer {
    private EditText phoneInput;
    private Button sendButton;

    /**
     * @param millisInFuture    The total countdown time
     * @param countDownInterval Tick
     */
    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void bind(Context context, EditText phoneInput, EditText codeInput, Button sendButton) {
        this.phoneInput = phoneInput;
        this.sendButton = sendButton;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division shows whole seconds. Example: 59999 ms displays as "59s".
        sendButton.setText((millisUntilFinished / 1000) + "s");
    }

    /**
     * Callback fired when the time is up.
     */
    @Override
    public void onFinish() {
        // phoneInput may be null. Only the button is required.
        if (phoneInput != null) {
            phoneInput.setEnabled(true);
        }
        sendButton.setEnabled(true);
        sendButton.setText("获取验证码");
        sendButton.setTextColor(Color.parseColor("#0090FF"));
    }

    public void startCountdown() {
        start();
        if (phoneInput != null) {
            phoneInput.setEnabled(false);
        }
        sendButton.setEnabled(false);
        sendButton.setTextColor(Color.parseColor("#999999"));
    }
}
