// Stand-in for the Alerter library (com.tapadoo.alerter): the Maven registry does not serve it.
// Only the members the app calls are written here, from the call sites.
package com.tapadoo.alerter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The banner that {@link Alerter} shows at the top of an activity: an optional icon and a text on
 * a coloured background. It hides itself after its duration, when clicked, or (when enabled) when
 * swiped sideways, and removes itself from its parent once hidden.
 */
public class Alert extends FrameLayout {

    private static final long FADE_DURATION = 250;

    final LinearLayout body;
    final ImageView icon;
    final TextView text;
    long duration = Alerter.DEFAULT_DURATION;
    boolean swipeToDismiss;
    boolean iconPulse = true;

    private final Runnable hideRunnable = this::hide;
    private ObjectAnimator pulseAnimator;
    private boolean hiding;
    private float touchDownX;

    Alert(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);

        setBackgroundColor(Color.DKGRAY);
        setClickable(true);
        setOnClickListener(v -> hide());

        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.HORIZONTAL);
        body.setGravity(Gravity.CENTER_VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        icon = new ImageView(context);
        icon.setVisibility(GONE);
        int iconSize = Math.round(24 * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMarginEnd(padding);
        body.addView(icon, iconParams);

        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        body.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // Keeps the content below the status bar when the alert sits in the decor view.
        setOnApplyWindowInsetsListener((v, insets) -> {
            int top = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? insets.getInsets(WindowInsets.Type.statusBars()).top
                    : insets.getSystemWindowInsetTop();
            setPadding(0, top, 0, 0);
            return insets;
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The stub fades the alert in over 250 ms. By default the library slides it down from the
        // top instead.
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_DURATION).start();
        if (iconPulse && icon.getVisibility() == VISIBLE) {
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(icon,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.15f, 1f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.15f, 1f));
            pulseAnimator.setDuration(1000);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.start();
        }
        postDelayed(hideRunnable, duration);
        requestApplyInsets();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeToDismiss) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - touchDownX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = event.getRawX() - touchDownX;
                // Past a third of the width, the stub drops the alert at once, without the
                // slide-out animation the library shows.
                if (Math.abs(moved) > getWidth() / 3f) {
                    removeSelf();
                    return true;
                }
                setTranslationX(0f);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Fades the alert out and removes it. */
    void hide() {
        if (hiding || getParent() == null) {
            return;
        }
        hiding = true;
        removeCallbacks(hideRunnable);
        // Hiding is a 250 ms fade in this stub. By default the library slides the alert back up
        // out of view.
        animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(this::removeSelf).start();
    }

    private void removeSelf() {
        hiding = true;
        removeCallbacks(hideRunnable);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
