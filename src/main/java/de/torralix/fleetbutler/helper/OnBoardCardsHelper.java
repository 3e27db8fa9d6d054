package de.torralix.fleetbutler.helper;

import android.app.Activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.RfidSlot;

import java.util.List;

/**
 * Dialogs about the cards (fuel or charge cards) kept in the vehicle: which cards there are, and
 * what the user needs to use one (PIN, mileage).
 */
public class OnBoardCardsHelper {

    /**
     * Lets the user pick one of the cards, then shows its information.
     */
    public static void showOnboardCardsSelectionView(Activity activity, List<RfidSlot> cards, Integer bookingId, Car car,
                                                     Float mileage, boolean isConnected, boolean isRunning) {
        if (activity == null || activity.isFinishing() || cards == null || cards.isEmpty()) {
            return;
        }
        final CharSequence[] cardNames = new CharSequence[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            final String cardName = PrintHelper.cardName(activity, cards.get(i));
            cardNames[i] = cardName != null ? cardName : "";
        }
        new MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
                .setTitle(activity.getString(R.string.onboard_cards_selection_title))
                .setItems(cardNames, (dialog, which) -> {
                    dialog.dismiss();
                    showCardInformation(activity, cards.get(which), bookingId, car, mileage, isConnected, isRunning);
                })
                .setNegativeButton(R.string.common_close, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shows the card's name, and while the booking is running its PIN and the mileage the fuel
     * station may ask for. Without a card it tells that the vehicle has no fuel card.
     */
    public static void showCardInformation(Activity activity, RfidSlot card, Integer bookingId, Car car,
                                           Float mileage, boolean isConnected, boolean isRunning) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (card == null) {
            AcknowledgementHelper.showAlertDialog(activity,
                    activity.getString(R.string.onboard_card_no_fuel_card_title),
                    activity.getString(R.string.onboard_card_no_fuel_card_text));
            return;
        }

        final StringBuilder information = new StringBuilder();
        if (isRunning) {
            if (card.pin != null) {
                information.append(activity.getString(R.string.onboard_card_pin_label, card.pin));
            }
            final String mileageText = PrintHelper.mileage(activity, mileage);
            if (mileageText != null) {
                if (information.length() > 0) {
                    information.append("\n");
                }
                information.append(activity.getString(R.string.onboard_card_mileage_label, mileageText));
            }
        } else {
            information.append(activity.getString(R.string.onboard_card_available_when_running_text));
        }
        if (information.length() == 0) {
            information.append(activity.getString(R.string.onboard_card_no_details_text));
        }

        final String cardName = PrintHelper.cardName(activity, card);
        AcknowledgementHelper.showAlertDialog(activity,
                cardName != null ? cardName : activity.getString(R.string.rfid_slot_kind_fuel_card),
                information.toString());
    }
}
