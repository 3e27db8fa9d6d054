package de.torralix.fleetbutler.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Detects the soft keyboard by comparing the root view's height with the visible window frame on
 * every layout pass.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);
        void onSoftKeyboardClosed();
    }

    private final View mActivityRootView;

    private SoftKeyboardStateListener mListener;

    public SoftKeyboardStateWatcher(View mActivityRootView) {
        this.mActivityRootView = mActivityRootView;
        // Registration happens in the constructor, so callbacks can start before a listener is
        // set. Layouts that happen before then are simply not reported.
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        // Example: root height 2000 and a visible frame from 0 to 1200 give 800, which is reported
        // as the keyboard height.
        final int heightDiff = mActivityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // The difference also holds the status and navigation bars, which can take more than 275
        // pixels on dense screens, so the threshold is a share of the root height instead.
        if (heightDiff > mActivityRootView.getRootView().getHeight() * 0.15) { // if more than 15 % of the height, its probably a keyboard...
            notifyOnSoftKeyboardOpened(heightDiff);
            return;
        }
        // Called on every layout below the threshold, so listeners can receive repeated closed
        // events without any change in state.
        notifyOnSoftKeyboardClosed();
    }

    public void setSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListener = listener;
        mActivityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Clears the callback and unregisters the watcher from the view tree.
     */
    public void removeSoftKeyboardStateListener() {
        mListener = null;
        mActivityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        if (mListener != null) {
            mListener.onSoftKeyboardOpened(keyboardHeightInPx);
        }
    }

    private void notifyOnSoftKeyboardClosed() {
        if (mListener != null) {
            mListener.onSoftKeyboardClosed();
        }
    }
}
