/*
 * Shows the survey consent setting as a preference row. Binding the row fills a note whose
 * headline part is recoloured and opens the survey privacy URL through WebRoutesHelper when
 * tapped. It also mirrors the stored consent in a switch. Toggling the switch writes straight back
 * through SurveyHelper, so the stored consent state, not a preference value, is what the row
 * reflects.
 */
package de.torralix.fleetbutler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.SurveyHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;

/**
 * A Preference to display the SurveyTool consent state
 */
public class CustomSurveyConsentPreference extends Preference {

    public CustomSurveyConsentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomSurveyConsentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSurveyConsentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets the custom layout. It is the one used when the preference is
        // inflated from XML. The other constructors keep the default Preference layout, where the
        // lookups in onBindViewHolder may find nothing; the null checks then skip that block.
        setLayoutResource(R.layout.preference_survey_consent);
    }

    public CustomSurveyConsentPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView additionalInfo = (TextView) holder.findViewById(R.id.additional_info);
        if (null != additionalInfo) {
            Context context = additionalInfo.getContext();
            String headline = context.getString(R.string.survey_consent_privacy_title);
            // The headline is inserted through the format argument, so the same string can be
            // found again in the full text and only that span is coloured.
            String additionalText = context.getString(R.string.account_survey_consent_privacy_additional_text, headline);
            additionalInfo.setText(additionalText);
            PrintHelper.setColorOnPartOfTextView(additionalInfo, additionalText, headline, ContextCompat.getColor(context, R.color.colorTextLight), 1, true);
            additionalInfo.setOnClickListener(v -> WebRoutesHelper.openUrlInChromeTab(context, SurveyHelper.getSurveyToolPrivacyUrl(), false, false));
        }

        SwitchCompat switchCompat = (SwitchCompat) holder.findViewById(R.id.consent_state);
        if (null != switchCompat) {
            Context context = switchCompat.getContext();
            // The switch is set from the stored state before the new listener is attached, so this
            // call does not run the listener registered below. Unchecking stores DONT_ASK.
            switchCompat.setChecked(SurveyHelper.isSurveyConsentAgreed(context));
            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    SurveyHelper.setSurveyConsentState(context, SurveyHelper.EnumSurveyConsentState.AGREED);
                } else {
                    SurveyHelper.setSurveyConsentState(context, SurveyHelper.EnumSurveyConsentState.DONT_ASK);
                }
            });
        }
    }
}
