package de.torralix.fleetbutler.helper;

import android.content.Context;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.models.Car;

import java.util.ArrayList;

/**
 * The specifications of a vehicle that are listed (with check marks) on the booking screen.
 */
public class CarFeaturesHelper {

    public static class CarSpecification {
        public final String title;

        public CarSpecification(String title) {
            this.title = title;
        }
    }

    /**
     * What the car offers: an included fuel (charge) card, and private and business trips. Empty
     * when the car says nothing about these.
     */
    public static ArrayList<CarSpecification> getCarSpecificationsList(Context context, Car car) {
        final ArrayList<CarSpecification> specifications = new ArrayList<>();
        if (context == null || car == null) {
            return specifications;
        }
        if (Boolean.TRUE.equals(car.hasFuelChargeCard)) {
            specifications.add(new CarSpecification(context.getString(R.string.car_specification_fuel_card_included)));
        }
        if (Boolean.TRUE.equals(car.privateBookingsAllowed)) {
            specifications.add(new CarSpecification(context.getString(R.string.car_specification_private_trips)));
        }
        if (Boolean.TRUE.equals(car.commercialBookingsAllowed)) {
            specifications.add(new CarSpecification(context.getString(R.string.car_specification_business_trips)));
        }
        return specifications;
    }
}
