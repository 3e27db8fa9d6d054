// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator): the Maven registry
// does not serve it. Only the members the app calls are written here, from the call sites.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of an animation chain. A step holds one or more {@link AnimationBuilder}s that play
 * together ({@code andAnimate}); {@code thenAnimate} appends the next step, which starts when this
 * one has ended. Starting any step of a chain starts the chain from its first step.
 */
public class ViewAnimator {

    private final List<AnimationBuilder> builders = new ArrayList<>();
    private ViewAnimator prev;
    private ViewAnimator next;
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;

    ViewAnimator() {
    }

    /** Begins a new chain whose first step animates the given views. */
    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addAnimationBuilder(views);
    }

    AnimationBuilder addAnimationBuilder(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        builders.add(builder);
        return builder;
    }

    AnimationBuilder thenAnimate(View... views) {
        ViewAnimator nextStep = new ViewAnimator();
        nextStep.prev = this;
        this.next = nextStep;
        return nextStep.addAnimationBuilder(views);
    }

    void setStartListener(AnimationListener.Start listener) {
        startListener = listener;
    }

    /** Sets the callback that runs when this step has ended. */
    public ViewAnimator onStop(AnimationListener.Stop listener) {
        stopListener = listener;
        return this;
    }

    /** Starts the chain from its first step and returns this step. */
    public ViewAnimator start() {
        ViewAnimator first = this;
        while (first.prev != null) {
            first = first.prev;
        }
        first.startStep();
        return this;
    }

    private void startStep() {
        List<Animator> parts = new ArrayList<>();
        for (AnimationBuilder builder : builders) {
            parts.add(builder.createAnimator());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(parts);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                if (stopListener != null) {
                    stopListener.onStop();
                }
                if (next != null) {
                    next.startStep();
                }
            }
        });
        set.start();
    }
}
