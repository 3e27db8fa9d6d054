package de.torralix.fleetbutler.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.processbutton.iml.ActionProcessButton;

/**
 * The app's primary action button, which can show that its action is running: in ENDLESS mode a
 * progress of 1 shows the running indicator and 0 returns it to normal.
 */
public class ActionButton extends ActionProcessButton {

    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
