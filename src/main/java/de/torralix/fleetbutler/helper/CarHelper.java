package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import de.torralix.fleetbutler_sdk.models.Attachment;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.EnumRfidSlotKind;
import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Insurance;
import de.torralix.fleetbutler_sdk.models.RfidSlot;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vehicle type checks, the cards in a car, and insurances and legal documents of a car.
 */
public class CarHelper {

    /**
     * Exchange types (Car.exchangeType) this app tells apart: a vehicle handed over without
     * hardware in it, and a vehicle class whose actual vehicle the backend assigns.
     */
    public static final String EXCHANGE_TYPE_NO_HARDWARE = "no_hardware";
    public static final String EXCHANGE_TYPE_VEHICLE_CLASS = "vehicle_class";

    //region Vehicle types

    /**
     * A missing vehicle type is not a car (nor any other type).
     */
    public static boolean isCar(EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.CAR;
    }

    public static boolean isBike(EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.BIKE;
    }

    public static boolean isScooter(EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.SCOOTER;
    }

    public static boolean isKickScooter(EnumVehicleType vehicleType) {
        return vehicleType == EnumVehicleType.KICKSCOOTER;
    }

    /**
     * A bike with a fuel type (its battery) is an electric bike.
     */
    public static boolean isElectricBike(Car car) {
        return car != null && isBike(car.vehicleType) && car.fuelType != null;
    }

    public static boolean isNoHardware(Car car) {
        return car != null && EXCHANGE_TYPE_NO_HARDWARE.equals(car.exchangeType);
    }

    public static boolean isClassVehicle(Car car) {
        return car != null && EXCHANGE_TYPE_VEHICLE_CLASS.equals(car.exchangeType);
    }

    //endregion

    //region Cards

    /**
     * The cards in the car's two RFID slots, in slot order. Empty slots (missing, or of kind
     * NO_CARD) are left out.
     */
    public static List<RfidSlot> getAllCards(Car car) {
        final List<RfidSlot> cards = new ArrayList<>();
        if (car == null) {
            return cards;
        }
        if (isCardPresent(car.rfidSlot1)) {
            cards.add(car.rfidSlot1);
        }
        if (isCardPresent(car.rfidSlot2)) {
            cards.add(car.rfidSlot2);
        }
        return cards;
    }

    /**
     * The fuel (charge) cards of the car: the cards in its slots, unless the car has none.
     */
    public static List<RfidSlot> getFuelCards(Car car) {
        if (car == null || Boolean.FALSE.equals(car.hasFuelChargeCard)) {
            return new ArrayList<>();
        }
        return getAllCards(car);
    }

    private static boolean isCardPresent(RfidSlot rfidSlot) {
        return rfidSlot != null && rfidSlot.kind != EnumRfidSlotKind.NO_CARD;
    }

    //endregion

    //region Insurances and documents

    /**
     * The insurances in their natural order (see ComparableInsurance), or null when there are
     * none.
     */
    public static ArrayList<ComparableInsurance> getSortedInsurancesList(List<Insurance> insurances) {
        if (insurances == null || insurances.isEmpty()) {
            return null;
        }
        final ArrayList<ComparableInsurance> sortedInsurances = new ArrayList<>();
        for (Insurance insurance : insurances) {
            if (insurance != null) {
                sortedInsurances.add(new ComparableInsurance(insurance));
            }
        }
        Collections.sort(sortedInsurances);
        return sortedInsurances;
    }

    /**
     * The legal documents followed by the insurance documents (sorted like the insurances). An
     * insurance document without a title takes the insurance's title, or the name of its kind.
     */
    public static ArrayList<Attachment> getAttachmentsList(Context context, List<Attachment> legalDocuments, List<Insurance> insurances) {
        final ArrayList<Attachment> attachments = new ArrayList<>();
        if (legalDocuments != null) {
            for (Attachment legalDocument : legalDocuments) {
                if (legalDocument != null) {
                    attachments.add(legalDocument);
                }
            }
        }
        final List<ComparableInsurance> sortedInsurances = getSortedInsurancesList(insurances);
        if (sortedInsurances != null) {
            for (ComparableInsurance insurance : sortedInsurances) {
                if (insurance.attachment == null) {
                    continue;
                }
                if (TextUtils.isEmpty(insurance.attachment.title)) {
                    insurance.attachment.title = !TextUtils.isEmpty(insurance.title)
                            ? insurance.title
                            : PrintHelper.insuranceKind(context, insurance.kind);
                }
                attachments.add(insurance.attachment);
            }
        }
        return attachments;
    }

    /**
     * An insurance that sorts by deductible: the lowest deductible (the best cover) first, an
     * insurance without deductible counts as 0. Equal deductibles sort by title.
     */
    public static class ComparableInsurance extends Insurance implements Comparable<ComparableInsurance> {

        public ComparableInsurance() {}

        public ComparableInsurance(Insurance insurance) {
            this.id = insurance.id;
            this.kind = insurance.kind;
            this.title = insurance.title;
            this.description = insurance.description;
            this.deductibleValue = insurance.deductibleValue;
            this.attachment = insurance.attachment;
            this.minimumAgeRequirement = insurance.minimumAgeRequirement;
        }

        @Override
        public int compareTo(@NonNull ComparableInsurance other) {
            final int deductible = getDeductibleCents(this);
            final int otherDeductible = getDeductibleCents(other);
            if (deductible != otherDeductible) {
                return Integer.compare(deductible, otherDeductible);
            }
            final String title = this.title != null ? this.title : "";
            final String otherTitle = other.title != null ? other.title : "";
            return title.compareTo(otherTitle);
        }

        private static int getDeductibleCents(Insurance insurance) {
            return insurance.deductibleValue != null && insurance.deductibleValue.cents != null
                    ? insurance.deductibleValue.cents : 0;
        }

        public static ComparableInsurance fromJSON(String in) {
            if (in == null) {
                return null;
            }
            try {
                return BaseModel.getObjectMapper().readValue(in, ComparableInsurance.class);
            } catch (IOException e) {
                return null;
            }
        }

        /* Implementation of Parcelable: read back as ComparableInsurance, not as Insurance */
        public static final Parcelable.Creator<ComparableInsurance> CREATOR = new Parcelable.Creator<ComparableInsurance>() {
            public ComparableInsurance createFromParcel(Parcel in) {
                return ComparableInsurance.fromJSON(in.readString());
            }

            public ComparableInsurance[] newArray(int size) {
                return new ComparableInsurance[size];
            }
        };
    }

    //endregion
}
