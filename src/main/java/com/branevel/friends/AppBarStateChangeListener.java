/*
 * Turns every offset change into one of three states and calls onStateChanged only when the state
 * differs from the last one, so subclasses get one call per change.
 */
package com.branevel.friends;

import android.support.design.widget.AppBarLayout;

/**
 * Reports when the app bar becomes fully expanded, fully collapsed or in between.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Because the listener starts at IDLE, the first EXPANDED or COLLAPSED offset is always
     * reported.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Offset 0 is fully open, and an absolute offset at or past the scroll range is fully
        // closed. Example: with a range of 300, an offset of -300 gives COLLAPSED and -120 gives
        // IDLE.
        State state = offset == 0 ? State.EXPANDED
                : Math.abs(offset) >= appBarLayout.getTotalScrollRange() ? State.COLLAPSED : State.IDLE;
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
