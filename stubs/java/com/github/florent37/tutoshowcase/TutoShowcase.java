// Stand-in for the TutoShowcase library (com.github.florent37.tutoshowcase): the Maven registry
// does not serve it. Only the members the app calls are written here, from the call sites.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutorial overlay: a dimmed layer over the whole activity (added to its decor view) that holds a
 * content layout and leaves a rounded hole over each highlighted view. A click on the overlay runs
 * the click listeners of the highlighted views, or dismisses the overlay when there are none.
 */
public final class TutoShowcase {

    private static final String PREFERENCES_NAME = "tuto_showcase";
    private static final int DIM_COLOR = Color.argb(0xB3, 0, 0, 0);

    private final Activity activity;
    private final Overlay overlay;
    private final SharedPreferences preferences;
    private final List<ViewActions> actions = new ArrayList<>();
    private String onceKey;
    private boolean rememberOnDismiss;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        this.overlay = new Overlay(activity, this);
        this.preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> onOverlayClicked());
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setFitsSystemWindows(boolean fitsSystemWindows) {
        overlay.setFitsSystemWindows(fitsSystemWindows);
        return this;
    }

    /** Inflates the given layout into the overlay (it replaces any earlier content). */
    public TutoShowcase setContentView(int layoutRes) {
        overlay.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutRes, overlay, true);
        return this;
    }

    /** Highlights a view; the returned actions configure the highlight. */
    public ViewActions on(View view) {
        ViewActions viewActions = new ViewActions(this, view);
        actions.add(viewActions);
        return viewActions;
    }

    /**
     * Shows the overlay unless it was already shown for {@code key}. With
     * {@code rememberOnShow} true the key is remembered as soon as the overlay appears, otherwise
     * only when it is dismissed (so a showcase interrupted before its dismissal comes back).
     */
    public TutoShowcase showOnce(String key, boolean rememberOnShow) {
        if (preferences.getBoolean(key, false)) {
            return this;
        }
        onceKey = key;
        rememberOnDismiss = !rememberOnShow;
        if (rememberOnShow) {
            remember(key);
        }
        show();
        return this;
    }

    /** Shows the overlay over the activity. */
    public TutoShowcase show() {
        if (overlay.getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    /** Removes the overlay from the activity. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        if (rememberOnDismiss && onceKey != null) {
            remember(onceKey);
        }
    }

    private void remember(String key) {
        preferences.edit().putBoolean(key, true).apply();
    }

    private void onOverlayClicked() {
        boolean handled = false;
        for (ViewActions viewActions : new ArrayList<>(actions)) {
            if (viewActions.clickListener != null) {
                viewActions.clickListener.onClick(viewActions.view);
                handled = true;
            }
        }
        if (!handled) {
            dismiss();
        }
    }

    /** The settings of one highlighted view. */
    public static final class ViewActions {
        private final TutoShowcase showcase;
        final View view;
        boolean roundRect;
        View.OnClickListener clickListener;

        ViewActions(TutoShowcase showcase, View view) {
            this.showcase = showcase;
            this.view = view;
        }

        /** Cuts a rounded rectangle around the view out of the dimmed layer. */
        public ViewActions addRoundRect() {
            roundRect = true;
            showcase.overlay.invalidate();
            return this;
        }

        /** Runs the listener (with the highlighted view) when the overlay is clicked. */
        public ViewActions onClick(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        public TutoShowcase showOnce(String key, boolean rememberOnShow) {
            return showcase.showOnce(key, rememberOnShow);
        }
    }

    /** The overlay layer: dims everything except the highlighted views. */
    private static final class Overlay extends FrameLayout {
        private final TutoShowcase showcase;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private final int[] overlayLocation = new int[2];
        private final int[] viewLocation = new int[2];

        Overlay(Context context, TutoShowcase showcase) {
            super(context);
            this.showcase = showcase;
            paint.setColor(DIM_COLOR);
            paint.setStyle(Paint.Style.FILL);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            getLocationInWindow(overlayLocation);
            float padding = 8 * getResources().getDisplayMetrics().density;
            for (ViewActions viewActions : showcase.actions) {
                if (!viewActions.roundRect || viewActions.view.getVisibility() != VISIBLE) {
                    continue;
                }
                viewActions.view.getLocationInWindow(viewLocation);
                float left = viewLocation[0] - overlayLocation[0];
                float top = viewLocation[1] - overlayLocation[1];
                rect.set(left - padding, top - padding,
                        left + viewActions.view.getWidth() + padding,
                        top + viewActions.view.getHeight() + padding);
                path.addRoundRect(rect, padding * 2, padding * 2, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
