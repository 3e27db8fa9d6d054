// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator): the Maven registry
// does not serve it. Only the members the app calls are written here, from the call sites.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The animations of one group of views inside a {@link ViewAnimator} step. Duration and start
 * delay belong to this group; all groups of a step start together.
 */
public class AnimationBuilder {

    private static final long DEFAULT_DURATION = 3000;

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private long startDelay = 0;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    private AnimationBuilder property(Property<View, Float> property, float... values) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, property, values));
        }
        return this;
    }

    public AnimationBuilder translationY(float... y) {
        return property(View.TRANSLATION_Y, y);
    }

    public AnimationBuilder alpha(float... alpha) {
        return property(View.ALPHA, alpha);
    }

    /** Animates the background colour through the given ARGB colours. */
    public AnimationBuilder backgroundColor(int... colors) {
        for (final View view : views) {
            ValueAnimator animator = ValueAnimator.ofArgb(colors);
            animator.addUpdateListener(a -> view.setBackgroundColor((Integer) a.getAnimatedValue()));
            animators.add(animator);
        }
        return this;
    }

    public AnimationBuilder fadeIn() {
        return alpha(0f, 1f);
    }

    public AnimationBuilder fadeOut() {
        return alpha(1f, 0f);
    }

    /** Grows the views by 10 % and back. */
    public AnimationBuilder pulse() {
        property(View.SCALE_X, 1f, 1.1f, 1f);
        return property(View.SCALE_Y, 1f, 1.1f, 1f);
    }

    /** Rocks the views around their centre with a shrinking swing. */
    public AnimationBuilder swing() {
        return property(View.ROTATION, 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f);
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder startDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    /** Adds views animated together with this group, in the same step. */
    public AnimationBuilder andAnimate(View... views) {
        return viewAnimator.addAnimationBuilder(views);
    }

    /** Adds a step that starts when the current step has ended. */
    public AnimationBuilder thenAnimate(View... views) {
        return viewAnimator.thenAnimate(views);
    }

    /** Sets the callback that runs when this step starts. */
    public AnimationBuilder onStart(AnimationListener.Start listener) {
        viewAnimator.setStartListener(listener);
        return this;
    }

    /** Sets the callback that runs when this step has ended. */
    public AnimationBuilder onStop(AnimationListener.Stop listener) {
        viewAnimator.onStop(listener);
        return this;
    }

    /** Starts the whole chain; returns the step this group belongs to. */
    public ViewAnimator start() {
        return viewAnimator.start();
    }

    Animator createAnimator() {
        // Copies, so that a chain started twice gets fresh animators.
        List<Animator> copies = new ArrayList<>();
        for (Animator animator : animators) {
            copies.add(animator.clone());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(copies);
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        return set;
    }
}
