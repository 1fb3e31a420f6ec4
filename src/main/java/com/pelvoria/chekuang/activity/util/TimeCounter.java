/*
 * The button is disabled as soon as the counter is constructed, before start is called, and
 * onFinish is the only place it is enabled again; each tick rewrites its label.
 */
package com.pelvoria.chekuang.activity.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复"获取验证码"
 */
public class TimeCounter extends CountDownTimer {

    private Button button;

    public TimeCounter(Context context, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates, so with 59,999 ms left the label reads 59s.
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText("获取验证码");
        button.setEnabled(true);
    }
}
