package de.torralix.fleetbutler.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the onboarding slides (permissions, PIN). It reads the slide's colours, image, title and
 * description from the arguments, and tells the pager whether the user may move on.
 */
public abstract class IntroGeneralFragment extends Fragment {

    public static final String ARGUMENT_BACKGROUND_COLOR = "ARGUMENT_BACKGROUND_COLOR";
    public static final String ARGUMENT_BUTTON_COLOR = "ARGUMENT_BUTTON_COLOR";
    public static final String ARGUMENT_IMAGE_DRAWABLE_ID = "ARGUMENT_IMAGE_DRAWABLE_ID";
    public static final String ARGUMENT_TITLE = "ARGUMENT_TITLE";
    public static final String ARGUMENT_DESCRIPTION = "ARGUMENT_DESCRIPTION";

    /**
     * Colour resources of the slide's background and button.
     */
    protected int mBackgroundColor;
    protected int mButtonColor;
    protected int mImageDrawableId;
    protected String mTitle;
    protected String mDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mBackgroundColor = arguments.getInt(ARGUMENT_BACKGROUND_COLOR);
            mButtonColor = arguments.getInt(ARGUMENT_BUTTON_COLOR);
            mImageDrawableId = arguments.getInt(ARGUMENT_IMAGE_DRAWABLE_ID);
            mTitle = arguments.getString(ARGUMENT_TITLE);
            mDescription = arguments.getString(ARGUMENT_DESCRIPTION);
        }
    }

    /**
     * Whether the pager may go on to the next slide.
     */
    public boolean canMoveFurther() {
        return true;
    }

    /**
     * The message shown when the user may not move on yet, or null for none.
     */
    public String cantMoveFurtherErrorMessage() {
        return null;
    }
}
