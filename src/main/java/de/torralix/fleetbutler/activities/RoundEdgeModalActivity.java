package de.torralix.fleetbutler.activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.card.MaterialCardView;

import de.torralix.fleetbutler.R;

/**
 * Modal with rounded top edges. It brings its own layout: a header with a close button, the modal
 * title and an optional secondary (text) button, an optional subtitle, and the container_frame
 * that subclasses fill with their fragment. Subclasses that set another layout (AppSettings) only
 * use the transitions.
 */
public abstract class RoundEdgeModalActivity extends ModalActivity {

    private TextView mModalTitle;
    private TextView mModalSubtitle;
    private Button mSecondaryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_round_edge_modal);

        mModalTitle = findViewById(R.id.modal_title);
        mModalSubtitle = findViewById(R.id.modal_subtitle);
        mSecondaryButton = findViewById(R.id.modal_secondary_button);

        findViewById(R.id.modal_close).setOnClickListener(v -> closeActivity());
    }

    /**
     * The title stays empty until this is called.
     */
    public void setModalTitle(String title) {
        if (mModalTitle != null) {
            mModalTitle.setText(title);
        }
    }

    /**
     * The subtitle row is hidden until it is shown here.
     */
    public void setModalSubtitle(String subtitle, boolean isVisible) {
        if (mModalSubtitle != null) {
            mModalSubtitle.setText(subtitle);
            mModalSubtitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the text button at the end of the header. The listener replaces any earlier one.
     */
    public void setSecondaryButton(String title, View.OnClickListener listener) {
        if (mSecondaryButton != null) {
            mSecondaryButton.setText(title);
            mSecondaryButton.setOnClickListener(listener);
            mSecondaryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the whole modal in the accent colour with white header texts and close icon, for
     * fragments that draw on an accent background themselves (permission screens, damage
     * protocol).
     */
    public void setAccentColorMode() {
        int accentColor = ContextCompat.getColor(this, R.color.colorAccent);

        MaterialCardView card = findViewById(R.id.modal_card);
        if (card != null) {
            card.setCardBackgroundColor(accentColor);
        }
        if (mModalTitle != null) {
            mModalTitle.setTextColor(Color.WHITE);
        }
        if (mModalSubtitle != null) {
            mModalSubtitle.setTextColor(Color.WHITE);
        }
        if (mSecondaryButton != null) {
            mSecondaryButton.setTextColor(Color.WHITE);
        }
        ImageButton closeButton = findViewById(R.id.modal_close);
        if (closeButton != null) {
            ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(Color.WHITE));
        }
    }

    /**
     * Closing without a decision: the caller gets RESULT_CANCELED.
     */
    public void closeActivity() {
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    /**
     * Finishes with the modal's exit animation and keeps any result set before. Subclasses may
     * override it to veto closing.
     */
    public void finishActivity() {
        finish();
        overridePendingTransitionExit();
    }
}
