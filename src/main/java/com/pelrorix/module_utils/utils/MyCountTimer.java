/*
 * A CountDownTimer that disables a TextView and shows the whole seconds left on each tick. When it
 * finishes, it re-enables the view and restores the text from a string resource.
 */
package com.pelrorix.module_utils.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

// 验证码按钮倒计时:计时中按钮不可点并显示剩余秒数,结束后恢复为 finishTextRes 的文字
public class MyCountTimer extends CountDownTimer {
    private final TextView button;
    private final int finishTextRes;

    public MyCountTimer(long millisInFuture, long countDownInterval, TextView button, int finishTextRes) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.finishTextRes = finishTextRes;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division drops the fraction: 59999 ms left shows 59.
        button.setText((millisUntilFinished / 1000) + "秒");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        // The int overload of setText loads a resource, so finishTextRes must be a string resource
        // id.
        button.setText(finishTextRes);
    }
}
