/*
 * Stand-in for the SlideToActView library (com.ncorti:slidetoact): the registry serves only 0.9.0,
 * which lacks setIsAnimating(boolean) that the booking screen calls. A track with a text and a
 * knob: dragging the knob to the end completes the slide, resetSlider() brings it back; the
 * listener hears both, as the library's does.
 */
package com.ncorti.slidetoact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideToActView extends View {
    public interface OnSlideToActAnimationEventListener {
        void onSlideCompleteAnimationStarted(SlideToActView view, float threshold);
        void onSlideCompleteAnimationEnded(SlideToActView view);
        void onSlideResetAnimationStarted(SlideToActView view);
        void onSlideResetAnimationEnded(SlideToActView view);
    }

    private static final float COMPLETE_AT = 0.9f;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knob = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private float position; // 0 = start, 1 = end
    private float downX;
    private boolean completed;
    private boolean animating;
    private OnSlideToActAnimationEventListener onSlideToActAnimationEventListener;

    public SlideToActView(Context context) { this(context, null); }

    /**
     * Only View sees attrs here. This stub reads none of the library's own XML attributes, such as
     * text and colours, which the library applies from the layout.
     */
    public SlideToActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.rgb(0x15, 0x65, 0xC0));
        knob.setColor(Color.WHITE);
        label.setColor(Color.WHITE);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public CharSequence getText() { return text; }

    public void setText(CharSequence text) { this.text = text == null ? "" : text; invalidate(); }

    public OnSlideToActAnimationEventListener getOnSlideToActAnimationEventListener() { return onSlideToActAnimationEventListener; }

    public void setOnSlideToActAnimationEventListener(OnSlideToActAnimationEventListener listener) { onSlideToActAnimationEventListener = listener; }

    /** While animating (e.g. a pulse from outside), the slider takes no touches. */
    public void setIsAnimating(boolean isAnimating) { animating = isAnimating; }

    public boolean isCompleted() { return completed; }

    /**
     * Here the knob jumps back at once, and both reset callbacks fire back to back on the calling
     * thread. The library runs a reset animation between them.
     */
    public void resetSlider() {
        OnSlideToActAnimationEventListener l = onSlideToActAnimationEventListener;
        if (l != null) l.onSlideResetAnimationStarted(this);
        completed = false;
        position = 0;
        invalidate();
        if (l != null) l.onSlideResetAnimationEnded(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (72 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, track);
        canvas.drawText(text.toString(), w / 2, r - (label.descent() + label.ascent()) / 2, label);
        float x = r + position * (w - 2 * r);
        canvas.drawCircle(x, r, r * 0.8f, knob);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || completed || animating || getWidth() <= getHeight()) return false;
        float span = getWidth() - getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() > getHeight()) return false; // only the knob is grabbed
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                position = Math.max(0, Math.min(1, (event.getX() - downX) / span));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                position = Math.max(0, Math.min(1, (event.getX() - downX) / span));
                // Completion happens at once in this stub. Started and ended are called back to
                // back with no animation, and the threshold passed is always 0.9.
                if (position >= COMPLETE_AT && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    completed = true;
                    position = 1;
                    invalidate();
                    OnSlideToActAnimationEventListener l = onSlideToActAnimationEventListener;
                    if (l != null) {
                        l.onSlideCompleteAnimationStarted(this, COMPLETE_AT);
                        l.onSlideCompleteAnimationEnded(this);
                    }
                } else {
                    position = 0;
                    invalidate();
                }
                return true;
        }
        return false;
    }
}
