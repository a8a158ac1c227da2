/*
 * Callback contract: onTick gets the remaining milliseconds, and onFinish signals the countdown's
 * end.
 */
package com.branevel.util.counttime;

public interface OnCountDownTimerListener {
    /**
     * 倒计时回调
     */
    void onTick(long millisUntilFinished);

    /**
     * 倒计时结束
     */
    void onFinish();
}
