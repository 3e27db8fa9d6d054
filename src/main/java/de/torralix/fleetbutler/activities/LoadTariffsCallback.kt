package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.models.Tariff

/**
 * Receives the car's tariff for PricingDetailsActivity: the tariff gets its base fee and per-km
 * rows, its slots are appended to the slots shown, and the pricing list is set up. Failures get
 * BasicCallback's error handling; the progress indicator is dismissed either way.
 */
class LoadTariffsCallback(private val activity: PricingDetailsActivity) : BasicCallback<Tariff>(activity) {

    override fun success(data: Tariff?) {
        if (activity.isFinishing || data == null) {
            return
        }
        val tariff = activity.improveTariffs(activity, data)
        tariff.tariffSlots?.let {
            activity.tariffsStartIndex = activity.tariffSlotsToShow.size
            activity.tariffSlotsToShow.addAll(it)
        }
        activity.setupPricingDetailsRecyclerView()
    }

    override fun finished() {
        activity.dismissGlobalProgress()
    }
}
