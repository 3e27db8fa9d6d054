// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator): the Maven registry
// does not serve it. Only the members the app calls are written here, from the call sites.
package com.github.florent37.viewanimator;

/** Callbacks of one step of a {@link ViewAnimator} chain. */
public interface AnimationListener {

    /** Called when a step starts (before the start delays of its animations run). */
    interface Start {
        void onStart();
    }

    /** Called when every animation of a step has ended. */
    interface Stop {
        void onStop();
    }
}
