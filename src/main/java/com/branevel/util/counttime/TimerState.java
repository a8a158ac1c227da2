/*
 * Lists the three states a timer can be in: started, paused or finished.
 */
package com.branevel.util.counttime;

/**
 * 定时器状态
 */
public enum TimerState {

    START, PAUSE, FINISH
}
