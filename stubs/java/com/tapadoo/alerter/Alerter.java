// Stand-in for the Alerter library (com.tapadoo.alerter): the Maven registry does not serve it.
// Only the members the app calls are written here, from the call sites.
package com.tapadoo.alerter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Builds an {@link Alert} banner and shows it at the top of the activity's decor view. A new
 * alert replaces any alert still shown in the same activity.
 */
public final class Alerter {

    static final long DEFAULT_DURATION = 3000;

    private final Activity activity;
    private final Alert alert;

    private Alerter(Activity activity) {
        this.activity = activity;
        this.alert = new Alert(activity);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setText(CharSequence text) {
        alert.text.setText(text);
        return this;
    }

    public Alerter setTextAppearance(int textAppearanceRes) {
        alert.text.setTextAppearance(textAppearanceRes);
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        alert.setBackgroundColor(activity.getColor(colorRes));
        return this;
    }

    public Alerter setIcon(int iconRes) {
        alert.icon.setImageResource(iconRes);
        alert.icon.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter hideIcon() {
        alert.icon.setVisibility(View.GONE);
        return this;
    }

    public Alerter enableIconPulse(boolean pulse) {
        alert.iconPulse = pulse;
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        alert.swipeToDismiss = true;
        return this;
    }

    /** Time in milliseconds after which the alert hides itself. */
    public Alerter setDuration(int durationMillis) {
        alert.duration = durationMillis;
        return this;
    }

    /** Adds the alert at the top of the activity (removing an earlier one) and returns it. */
    public Alert show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof Alert) {
                decor.removeViewAt(i);
            }
        }
        decor.addView(alert, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return alert;
    }
}
