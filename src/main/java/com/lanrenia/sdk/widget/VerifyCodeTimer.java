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
    private EditText codeInput;
    private Button sendButton;

    /**
     * @param millisInFuture    The total countdown time
     * @param countDownInterval Tick
     */
    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void bind(Context context, EditText codeInput, EditText phoneInput, Button sendButton) {
        this.codeInput = codeInput;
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
        // codeInput may be null. Only the button is required.
        if (codeInput != null) {
            codeInput.setEnabled(true);
        }
        sendButton.setEnabled(true);
        sendButton.setText("获取验证码");
        sendButton.setTextColor(Color.parseColor("#0090FF"));
    }

    public void startCountdown() {
        start();
        if (codeInput != null) {
            codeInput.setEnabled(false);
        }
        sendButton.setEnabled(false);
        sendButton.setTextColor(Color.parseColor("#999999"));
    }
}
