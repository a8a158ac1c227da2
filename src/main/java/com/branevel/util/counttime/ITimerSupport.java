package com.branevel.util.counttime;

/**
 * 倒计时接口
 * 暂停
 * 重置
 * 暂停后前继续
 */
public interface ITimerSupport {
    /**
     * 暂停
     */
    void pause();

    /**
     * 恢复
     */
    void resume();

    /**
     * 重置
     */
    void reset();

    /**
     * 开始
     */
    void start();


    /**
     * 结束
     */
    void stop();
}
