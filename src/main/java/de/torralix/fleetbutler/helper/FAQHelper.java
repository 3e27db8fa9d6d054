package de.torralix.fleetbutler.helper;

import android.content.Context;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.models.VehicleFAQ;
import de.torralix.fleetbutler_sdk.models.Car;

/**
 * The FAQ shown for a vehicle. It is shipped with the app (vehicle_faq_json) and is the same for
 * every vehicle; its items' categories are the FAQ screen's filter names.
 */
public class FAQHelper {

    /**
     * Never null: an unreadable FAQ gives a VehicleFAQ without items.
     */
    public static VehicleFAQ getVehicleFAQ(Context context, Car car) {
        final VehicleFAQ vehicleFAQ = context != null ? VehicleFAQ.fromJSON(context.getString(R.string.vehicle_faq_json)) : null;
        return vehicleFAQ != null ? vehicleFAQ : new VehicleFAQ();
    }
}
