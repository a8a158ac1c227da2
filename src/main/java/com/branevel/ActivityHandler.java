/*
 * Routes messages from a Handler bound to the main looper to a single listener, so messages sent
 * from any thread reach the listener on the main thread. getInstance builds a new handler on every
 * call rather than sharing one.
 */
package com.branevel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that hands its messages to one listener; each call gives a new one.
 */
public class ActivityHandler extends Handler {
    private final ActivityHandlerListener listener;

    public interface ActivityHandlerListener {
        void handleMessage(Message msg);
    }

    private ActivityHandler(ActivityHandlerListener listener) {
        // Binding to the main looper, not the caller's, lets background threads obtain an instance
        // too.
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public static ActivityHandler getInstance(ActivityHandlerListener listener) {
        return new ActivityHandler(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        listener.handleMessage(msg);
    }
}
