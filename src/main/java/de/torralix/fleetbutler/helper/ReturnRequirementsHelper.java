/*
 * Turns a return configuration and a vehicle's live state into an ordered list of ReturnStep
 * items, each naming one requirement the vehicle does not yet meet, and also rebuilds such steps
 * from missing-requirement records. getRequiredReturnSteps calls one private create method per
 * requirement kind and appends the non-null results. Each create method returns null when its rule
 * is absent, when the car state for it is null or UNKNOWN, or when the state already matches, so
 * only open checks become steps. Every step carries a type from EnumMissingReturnRequirementType,
 * a localized title, a drawable id and the current state as text. Further helpers read the
 * parking-number hint fields of the first return area and map a bike lock state onto
 * EnumLockState.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.models.Area;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.EnumFuelType;
import de.torralix.fleetbutler_sdk.models.EnumInOutState;
import de.torralix.fleetbutler_sdk.models.EnumLockState;
import de.torralix.fleetbutler_sdk.models.EnumOnOffState;
import de.torralix.fleetbutler_sdk.models.EnumOpenCloseState;
import de.torralix.fleetbutler_sdk.models.EnumRfidSlotKind;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.MissingReturnRequirement;
import de.torralix.fleetbutler_sdk.models.ReturnRequirement;
import de.torralix.fleetbutler_sdk.models.RfidSlot;

import java.util.ArrayList;
import java.util.List;

public class ReturnRequirementsHelper {

    /**
     * One open requirement as shown to the user: title, value (the current state as text),
     * imageResource (a drawable id), type and isForceReturnable. All fields are public and
     * mutable, and every producer in this class overwrites title and imageResource after
     * construction.
     */
    public static class ReturnStep {
        public String title;
        public String value;
        public int imageResource;
        public EnumMissingReturnRequirementType type;
        /**
         * Starts as true; it only becomes false when false is passed to the three-argument
         * constructor or when getRequiredStepsFromMissingReturnRequirements copies it from
         * type.isForceReturnable().
         */
        public boolean isForceReturnable = true;

        public ReturnStep(Context context, EnumMissingReturnRequirementType type) {
            // Passing null for forceReturnable keeps the field initializer's true.
            this(context, type, null);
        }

        public ReturnStep(Context context, EnumMissingReturnRequirementType type, Boolean forceReturnable) {

            // A null Boolean means "not given", so only an explicit true or false replaces the
            // default.
            if (forceReturnable != null) {
                isForceReturnable = forceReturnable;
            }

            this.type = type;
            // Uses the drawable lookup without a fuel type; the fuel-level paths replace this
            // value afterwards with the fuel-type-aware overload.
            this.imageResource = PrintHelper.getMissingReturnRequirementDrawable(type);

            // Only KEYFOB, TOP_BOX, DOORS, IGNITION, SEAT_BOX and MUST_BE_CHARGING get a default
            // title here; every other type leaves title null until the caller sets it.
            switch (this.type) {

                case IMMOBILIZER:
                    break;
                case POSITION:
                    break;
                case OTHER:
                    break;
                case CARD1:
                    break;
                case KEYFOB:
                    this.title = context.getString(R.string.return_requirement_keyfob_label);
                    break;
                case CARD2:
                    break;
                case TOP_BOX:
                    this.title = context.getString(R.string.return_requirement_top_box_label);
                    break;
                case DOORS:
                    this.title = context.getString(R.string.return_requirement_doors_label);
                    break;
                case IGNITION:
                    this.title = context.getString(R.string.return_requirement_ignition_label);
                    break;
                case SEAT_BOX:
                    this.title = context.getString(R.string.return_requirement_seat_box_label);
                    break;
                case LOCK_FAILURE:
                    break;
                case MIN_FUEL_LEVEL:
                    break;
                case CENTRAL_LOCK:
                    break;
                case MUST_BE_CHARGING:
                    this.title = context.getString(R.string.return_requirement_enforce_connected_label);
                    break;
            }
        }
    }
    /**
     * Requirement kinds. Each constant holds the lowercase string that getEnumByValue matches
     * against MissingReturnRequirement names, so a new kind needs both a constant and its exact
     * string.
     */
    public enum EnumMissingReturnRequirementType {
        MIN_FUEL_LEVEL("min_fuel_level"),
        IGNITION("ignition"),
        CENTRAL_LOCK("central_lock"),
        IMMOBILIZER("immobilizer"),
        KEYFOB("keyfob"),
        CARD1("card_1"),
        CARD2("card_2"),
        DOORS("doors"),
        POSITION("position"),
        MUST_BE_CHARGING("must_be_charging"),
        TOP_BOX("top_box"),
        SEAT_BOX("seat_box"),
        LOCK_FAILURE("lock_failure"),
        OTHER("other");

        private final String text;

        EnumMissingReturnRequirementType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Exact, case-sensitive match against each constant's string: "card_2" yields CARD2, while
         * "Card_2", an empty string, null or any unlisted name fall back to OTHER. It therefore
         * never returns null.
         */
        public static EnumMissingReturnRequirementType getEnumByValue(String value) {
            if (value == null || value.isEmpty()) {
                return EnumMissingReturnRequirementType.OTHER;
            }
            for (EnumMissingReturnRequirementType type : EnumMissingReturnRequirementType.values()) {
                if (value.equals(type.toString())) {
                    return type;
                }
            }
            return EnumMissingReturnRequirementType.OTHER;
        }

        /**
         * Only IGNITION returns false; every other type, OTHER included, counts as
         * force-returnable.
         */
        public boolean isForceReturnable() {
            return this != IGNITION;
        }
    };


    /**
     * Returns an empty list, never null, when returnRequirement is null. Otherwise carState must
     * be non-null, since the card states are read straight from it and every create method
     * dereferences it.
     */
    public static ArrayList<ReturnStep> getRequiredReturnSteps(Context context, VehicleConnectionHelper vehicleConnectionHelper, ReturnRequirement returnRequirement, RfidSlot card1RFIDSlot, RfidSlot card2RFIDSlot, EnumFuelType fuelType, CarState carState) {

        ArrayList<ReturnStep> steps = new ArrayList<>();

        if (returnRequirement == null) {
            log("No return requirements needed!");
            return steps;
        }

        // The list order is the display order: keyfob, ignition, fuel level, charging, card 1,
        // card 2, doors, area, top box, seat box, then central lock. A null from a create method
        // means nothing is open for that kind.
        ReturnStep keyfobEntry = createKeyfobEntry(context, returnRequirement.keyfob, carState);
        if (keyfobEntry != null) steps.add(keyfobEntry);

        ReturnStep ignitionEntry = createIgnitionEntry(context, returnRequirement.ignition, carState);
        if (ignitionEntry != null) steps.add(ignitionEntry);

        ReturnStep fuelLevelEntry = createFuelLevelEntry(context, returnRequirement, carState, vehicleConnectionHelper, fuelType);
        if (fuelLevelEntry != null) steps.add(fuelLevelEntry);

        ReturnStep mustBeChargingEntry = createMustBeChargingEntry(context, returnRequirement.mustBeCharging, carState);
        if (mustBeChargingEntry != null) steps.add(mustBeChargingEntry);

        ReturnStep card1Entry = createCardEntry(context, returnRequirement.card1, carState.card1, card1RFIDSlot, 1);
        if (card1Entry != null) steps.add(card1Entry);

        ReturnStep card2Entry = createCardEntry(context, returnRequirement.card2, carState.card2, card2RFIDSlot, 2);
        if (card2Entry != null) steps.add(card2Entry);

        ReturnStep doorsEntry = createDoorsEntry(context, returnRequirement.doors, carState);
        if (doorsEntry != null) steps.add(doorsEntry);

        ReturnStep areaEntry = createAreaEntry(context, returnRequirement.areas, carState);
        if (areaEntry != null) steps.add(areaEntry);

        ReturnStep topBoxEntry = createTopBoxEntry(context, returnRequirement.topBox, carState);
        if (topBoxEntry != null) steps.add(topBoxEntry);

        ReturnStep seatBoxEntry = createSeatBoxEntry(context, returnRequirement.seatBox, carState);
        if (seatBoxEntry != null) steps.add(seatBoxEntry);


        // The central lock step is only considered when isOnlyManualLockable() is true;
        // isSupportingLockableState() then chooses between the two title strings.
        if (vehicleConnectionHelper.isOnlyManualLockable()) {
            ReturnStep centralLockEntry = createCentralLockEntry(context, returnRequirement.centralLock, carState, vehicleConnectionHelper.isSupportingLockableState());
            if (centralLockEntry != null) steps.add(centralLockEntry);
        }

        return steps;
    }

    /**
     * Maps each record one-to-one, keeping list order, without any state checks of its own. The
     * list must be non-null, because iterating a null list throws NullPointerException.
     */
    public static ArrayList<ReturnStep> getRequiredStepsFromMissingReturnRequirements(Context context, List<MissingReturnRequirement> missingReturnRequirements, EnumFuelType fuelType) {

        ArrayList<ReturnStep> steps = new ArrayList<>();

        for (MissingReturnRequirement requirement : missingReturnRequirements) {

            // Unknown or missing names become OTHER, so every record yields a step even when its
            // name has no matching constant.
            ReturnStep step = new ReturnStep(context, ReturnRequirementsHelper.EnumMissingReturnRequirementType.getEnumByValue(requirement.name));
            step.title = requirement.message;
            step.value = requirement.actualValue;
            // Replaces the constructor's drawable with the fuel-type-aware lookup, so the icon can
            // follow the given fuel type.
            step.imageResource = PrintHelper.getMissingReturnRequirementDrawable(step.type, fuelType);
            // Overrides the default true: a record named "ignition" becomes the only kind that is
            // not force-returnable.
            step.isForceReturnable = step.type.isForceReturnable();
            steps.add(step);
        }

        return steps;

    }

    /**
     * Returns null when the rule is null, the keyfob state is null or UNKNOWN, or the state
     * already equals the rule; otherwise a KEYFOB step whose value is the current state. The
     * ignition, doors, top box, seat box and central lock methods follow the same four checks.
     */
    private static ReturnStep createKeyfobEntry(Context context, EnumInOutState keyfobRule, CarState carState) {

        if (keyfobRule == null) {
            log("Keyfob requirement is null – skipping check");
            return null;
        }

        if (carState.keyfob == null) {
            log("Keyfob state is null – skipping keyfob return requirement");
            return null;
        }
        // UNKNOWN is handled like missing data, so no step is produced for it.
        if (carState.keyfob == EnumInOutState.UNKNOWN) {
            log("Keyfob state is UNKNOWN – skipping keyfob return requirement");
            return null;
        }

        if (carState.keyfob == keyfobRule) {
            log("Keyfob is already in the required state: " + keyfobRule);
            return null;
        }

        ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.KEYFOB);
        returnRequirement.title = context.getString(R.string.return_requirement_keyfob_label);
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
        returnRequirement.value = carState.keyfob.toString();
        return returnRequirement;
    }

    /**
     * Same checks as the keyfob method, applied to carState.ignition.
     */
    private static ReturnStep createIgnitionEntry(Context context, EnumOnOffState ignitionRule, CarState carState) {

        if (ignitionRule == null) {
            log("Ignition requirement is null – skipping ignition check");
            return null;
        }

        if (carState.ignition == null) {
            log("Ignition state is null – skipping ignition return requirement");
            return null;
        }

        if (carState.ignition == EnumOnOffState.UNKNOWN) {
            log("Ignition state is UNKNOWN – skipping ignition return requirement");
            return null;
        }

        if (carState.ignition == ignitionRule) {
            log("Ignition is already in the required state: " + ignitionRule);
            return null;
        }

        // Passing false makes the ignition step not force-returnable, matching what
        // EnumMissingReturnRequirementType.isForceReturnable gives for IGNITION.
        ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.IGNITION, false);
        returnRequirement.title = context.getString(R.string.return_requirement_ignition_label);
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
        returnRequirement.value = carState.ignition.toString();

        return returnRequirement;
    }

    /**
     * Receives the whole ReturnRequirement because it also reads mustBeCharging. Example:
     * requirement 25, fuel 20, a helper other than CloudBoxxConnectionHelper, evCharging OFF and
     * mustBeCharging null passes every check and yields a MIN_FUEL_LEVEL step with value "20".
     */
    private static ReturnStep createFuelLevelEntry(Context context, ReturnRequirement returnRequirement, CarState carState, VehicleConnectionHelper vehicleConnectionHelper, EnumFuelType fuelType) {

        Integer fuelRequirement = returnRequirement.fuel;

        if (fuelRequirement == null) {
            log("Requirement.fuel is null – skipping fuel level check");
            return null;
        }

        Integer carFuel = carState.fuel;
        // True for a CloudBoxxConnectionHelper or any subclass of it; it is used only for the
        // zero-reading exemption below.
        boolean isCloudBoxx = vehicleConnectionHelper instanceof CloudBoxxConnectionHelper;
        boolean mustBeCharging = carState.evCharging == EnumOnOffState.ON;

        if (carFuel == null) {
            log("CarState.fuel is null");
            return null;
        }

        // A negative reading produces no step.
        if (carFuel < 0) {
            log("CarState.fuel is less than 0: " + carFuel);
            return null;
        }

        // For these connections a reading of exactly 0 yields no step: with requirement 25 and
        // fuel 0 nothing is reported, while other connections reach the comparison and report 0 <
        // 25.
        if (isCloudBoxx && carFuel == 0) {
            log("Fuel is 0 and zeroIsAccepted is true");
            return null;
        }

        // Equal counts as met: fuel 25 against requirement 25 returns null.
        if (carFuel >= fuelRequirement) {
            log("Fuel level " + carFuel + " is >= required level " + fuelRequirement);
            return null;
        }

        // A car whose evCharging is ON is exempt even when it is below the required level.
        if (mustBeCharging) {
            log("EV is currently charging – fuel requirement skipped");
            return null;
        }

        // When the configuration sets mustBeCharging to true, the fuel step is always skipped, and
        // a low level is left to createMustBeChargingEntry.
        if(returnRequirement.mustBeCharging != null) {
            if (returnRequirement.mustBeCharging) {
                log("Requirement.mustBeCharging is true – fuel requirement skipped");
                return null;
            }
        }

        log("Fuel level requirement not met: current=" + carFuel + ", required=" + fuelRequirement);
        ReturnStep returnRequirement1 = new ReturnStep(context, EnumMissingReturnRequirementType.MIN_FUEL_LEVEL);
        // The title format receives the fuel-type-dependent status name and the required level,
        // and the value holds the current reading.
        returnRequirement1.title = context.getString(R.string.return_requirement_fuel_level_label, PrintHelper.getFuelStatusTitle(context, fuelType), fuelRequirement);
        returnRequirement1.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement1.type, fuelType);
        returnRequirement1.value = carFuel.toString();
        return returnRequirement1;
    }

    /**
     * Acts only when mustBeCharging is TRUE; null or false logs and returns null. It then skips
     * when evCharging is null, UNKNOWN or ON, and when the fuel level is null or at least 95.
     */
    private static ReturnStep createMustBeChargingEntry(Context context, Boolean mustBeCharging, CarState carState) {

        if (mustBeCharging != null && mustBeCharging) {

            if (carState.evCharging == null) {
                log("EV charging state is null – skipping mustBeCharging requirement");
                return null;
            }

            if (carState.evCharging == EnumOnOffState.UNKNOWN) {
                log("EV charging state is UNKNOWN – skipping mustBeCharging requirement");
                return null;
            }

            if (carState.evCharging == EnumOnOffState.ON) {
                log("Car is already charging – mustBeCharging requirement is satisfied");
                return null;
            }

            // skipping mustBeCharging requirement if fuel level is 95% or more
            if (carState.fuel == null) {
                log("Fuel level is null – skipping mustBeCharging requirement");
                return null;
            }
            // Example: fuel 95 gives no step, while fuel 94 with evCharging OFF gives a
            // MUST_BE_CHARGING step whose value is evCharging's text.
            if (carState.fuel >= 95) {
                log("Fuel level is " + carState.fuel + "% – assuming vehicle is fully charged, skipping mustBeCharging requirement");
                return null;
            }

            ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.MUST_BE_CHARGING);
            returnRequirement.title = context.getString(R.string.return_requirement_enforce_connected_label);
            returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
            returnRequirement.value = carState.evCharging.toString();
            return returnRequirement;
        }

        log("MustBeCharging requirement is not set or false – skipping check");
        return null;
    }

    /**
     * Serves both card slots: slotNum 1 selects CARD1 and any other number selects CARD2, and the
     * number also appears in the log text.
     */
    private static ReturnStep createCardEntry(Context context, EnumInOutState cardRule, EnumInOutState currentCardState, RfidSlot rfidSlot, int slotNum) {

        if (cardRule == null) {
            log("Card" + slotNum + " requirement is null – skipping card check");
            return null;
        }

        // A null slot or one of kind NO_CARD ends the check before the current card state is
        // looked at.
        if (rfidSlot == null) {
            log("RFID slot " + slotNum + " is null – skipping card check");
            return null;
        }

        if (rfidSlot.kind == EnumRfidSlotKind.NO_CARD) {
            log("RFID slot " + slotNum + " is configured with NO_CARD – skipping card check");
            return null;
        }

        if (currentCardState == null) {
            log("Current state of card" + slotNum + " is null – skipping card check");
            return null;
        }

        if (currentCardState == EnumInOutState.UNKNOWN) {
            log("Current state of card" + slotNum + " is UNKNOWN – skipping card check");
            return null;
        }

        if (currentCardState == cardRule) {
            log("Card" + slotNum + " is already in the required state: " + cardRule);
            return null;
        }

        ReturnStep returnRequirement = new ReturnStep(context, slotNum == 1 ? EnumMissingReturnRequirementType.CARD1 : EnumMissingReturnRequirementType.CARD2);
        // The title embeds the name that PrintHelper.cardName gives for this slot.
        returnRequirement.title = context.getString(R.string.return_requirement_card_label, PrintHelper.cardName(context, rfidSlot));
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
        returnRequirement.value = currentCardState.toString();

        return returnRequirement;
    }

    /**
     * Same checks as the keyfob method, applied to carState.doors.
     */
    private static ReturnStep createDoorsEntry(Context context, EnumOpenCloseState doorsRule, CarState carState) {

        if (doorsRule == null) {
            log("Doors requirement is null – skipping doors check");
            return null;
        }

        if (carState.doors == null) {
            log("Doors state is null – skipping doors return requirement");
            return null;
        }

        if (carState.doors == EnumOpenCloseState.UNKNOWN) {
            log("Doors state is UNKNOWN – skipping doors return requirement");
            return null;
        }

        if (carState.doors == doorsRule) {
            log("Doors are already in the required state: " + doorsRule);
            return null;
        }

        ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.DOORS);
        returnRequirement.title = context.getString(R.string.return_requirement_doors_label);
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
        returnRequirement.value = carState.doors.toString();
        return returnRequirement;
    }

    /**
     * Returns null as soon as any valid area contains the vehicle, and returns a POSITION step
     * only when none does. A null or empty area list, missing coordinates, or a coordinate that is
     * exactly zero skips the whole check.
     */
    private static ReturnStep createAreaEntry(Context context, List<Area> areas, CarState carState) {

        if (areas == null || areas.isEmpty()) {
            log("No return area defined – skipping location requirement check");
            return null;
        }

        if (carState.location == null || carState.location.lat == null || carState.location.lng == null) {
            log("Vehicle location is missing – skipping location requirement check");
            return null;
        }

        // A single coordinate equal to 0 is enough to skip; both do not need to be zero.
        if (carState.location.lat == 0F || carState.location.lng == 0F) {
            log("Vehicle location is (0,0) – invalid GPS, skipping location requirement check");
            return null;
        }

        LatLng vehicleLocation = new LatLng(carState.location.lat, carState.location.lng);

        for (Area area : areas) {
            // Areas without maxDistance or a complete center are skipped even if they have a
            // polygon, and the loop goes on with the remaining areas.
            if (area.maxDistance == null || area.center == null || area.center.lat == null || area.center.lng == null) {
                log("Invalid area definition encountered – skipping this area");
                continue;
            }

            // parkingId only feeds the log text, with -1 when the center has none.
            int parkingId;
            if (area.center.parkingId != null) {
                parkingId = area.center.parkingId;
            } else {
                parkingId = -1;
            }

            // if polygon exists, use it first
            if (area.polygon != null && !area.polygon.isEmpty()) {

                // convert fleetbutler LatLng to GoogleMaps LatLng
                List<LatLng> polygon = new ArrayList<>();
                for (de.torralix.fleetbutler_sdk.models.LatLng latLng : area.polygon) {
                    // Points with a null coordinate are left out, and the polygon is built from
                    // the remaining points in their list order.
                    if (latLng.lat != null && latLng.lng != null) {
                        polygon.add(new LatLng(latLng.lat, latLng.lng));
                    }
                }

                // With geodesic set to true, PolyUtil treats the polygon edges as great-circle
                // segments.
                boolean inside = PolyUtil.containsLocation(vehicleLocation, polygon, true);

                if (inside) {
                    log("Vehicle is within allowed polygon zone – skipping location requirement (parkingId: " + parkingId + ")");
                    return null;
                }
                // An area that has a polygon is judged by the polygon alone: outside it, the loop
                // moves on and its radius is never consulted.
                continue;
            }

            // else: check with radius
            double distance = SphericalUtil.computeDistanceBetween(
                    vehicleLocation,
                    new LatLng(area.center.lat, area.center.lng)
            );

            // SphericalUtil returns the distance in meters. The comparison is strict, so 149.9 m
            // against a maxDistance of 150 is accepted, but exactly 150 m is not.
            if (distance < area.maxDistance) {
                log("Vehicle is within allowed radius (" + distance + "m < " + area.maxDistance + "m) – skipping location requirement (parkingId: " + parkingId + ")");
                return null;
            }
        }

        log("Vehicle is outside all allowed return areas – location requirement not met");
        // The resulting step lists all configured areas, not only the nearest one.
        return buildAreaReturnLocationStep(context, areas, carState.location);
    }

    /**
     * Builds the POSITION step from every area that has a center, one address per line, with the
     * vehicle coordinates as the value. It is public, so callers outside this class can build the
     * same step from their own location.
     */
    public static ReturnStep buildAreaReturnLocationStep(Context context, List<Area> areas, Location vehicleLocation) {
        StringBuilder addressContent = new StringBuilder();
        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.get(i);
            if (area.center == null) continue;
            String address = PrintHelper.getAddressString(area.center);
            // Only the entry at index 0 is wrapped in the area label string; later addresses are
            // appended as they are, and each one is followed by a newline.
            if (i == 0) {
                addressContent.append(
                        context.getString(R.string.return_requirement_area_label, address)
                );
            } else {
                addressContent.append(address);
            }
            addressContent.append("\n");
        }

        ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.POSITION);
        // trim removes the newline left after the last address.
        returnRequirement.title = addressContent.toString().trim();
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);

        if (vehicleLocation == null) {
            returnRequirement.value = "vehicle location has been read manually from user's phone as -> null";
        } else {
            // With %s, both coordinates print in their default string form, joined by a comma and
            // a space, for example "52.5, 13.4".
            returnRequirement.value = String.format("%s, %s", vehicleLocation.lat, vehicleLocation.lng);
        }

        return returnRequirement;
    }

    /**
     * Same checks as the keyfob method, applied to carState.centralLock; isCentralLockLockable
     * only chooses which of the two title strings is used.
     */
    private static ReturnStep createCentralLockEntry(Context context, EnumLockState lockRule, CarState carState, boolean isCentralLockLockable) {

        if (lockRule == null) {
            log("Central lock requirement is null – skipping central lock check");
            return null;
        }

        if (carState.centralLock == null) {
            log("Central lock state is null – skipping central lock return requirement");
            return null;
        }

        if (carState.centralLock == EnumLockState.UNKNOWN) {
            log("Central lock state is UNKNOWN – skipping central lock return requirement");
            return null;
        }

        if (carState.centralLock == lockRule) {
            log("Central lock is already in the required state: " + lockRule);
            return null;
        }

        ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.CENTRAL_LOCK);
        returnRequirement.title = context.getString(isCentralLockLockable
                ? R.string.return_requirement_central_lock_lockable_label
                : R.string.return_requirement_central_lock_label);
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
        returnRequirement.value = carState.centralLock.toString();

        return returnRequirement;
    }

    /**
     * Same checks as the keyfob method, applied to carState.topBox.
     */
    private static ReturnStep createTopBoxEntry(Context context, EnumLockState topBoxRule, CarState carState) {

        if (topBoxRule == null) {
            log("Top box requirement is null – skipping top box check");
            return null;
        }

        if (carState.topBox == null) {
            log("Top box state is null – skipping top box return requirement");
            return null;
        }

        if (carState.topBox == EnumLockState.UNKNOWN) {
            log("Top box state is UNKNOWN – skipping top box return requirement");
            return null;
        }

        if (carState.topBox == topBoxRule) {
            log("Top box is already in the required state: " + topBoxRule);
            return null;
        }

        ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.TOP_BOX);
        returnRequirement.title = context.getString(R.string.return_requirement_top_box_label);
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
        returnRequirement.value = carState.topBox.toString();

        return returnRequirement;
    }

    /**
     * Same checks as the keyfob method, applied to carState.seatBox.
     */
    private static ReturnStep createSeatBoxEntry(Context context, EnumLockState seatBoxRule, CarState carState) {

        if (seatBoxRule == null) {
            log("Seat box requirement is null – skipping seat box check");
            return null;
        }

        if (carState.seatBox == null) {
            log("Seat box state is null – skipping seat box return requirement");
            return null;
        }

        if (carState.seatBox == EnumLockState.UNKNOWN) {
            log("Seat box state is UNKNOWN – skipping seat box return requirement");
            return null;
        }

        if (carState.seatBox == seatBoxRule) {
            log("Seat box is already in the required state: " + seatBoxRule);
            return null;
        }

        ReturnStep returnRequirement = new ReturnStep(context, EnumMissingReturnRequirementType.SEAT_BOX);
        returnRequirement.title = context.getString(R.string.return_requirement_seat_box_label);
        returnRequirement.imageResource = PrintHelper.getMissingReturnRequirementDrawable(returnRequirement.type);
        returnRequirement.value = carState.seatBox.toString();

        return returnRequirement;
    }


    /**
     * Checks whether the user is required to enter a parking number.
     * A parking number must be entered if the first defined area
     * has the flag "hintRequired" set to true.
     *
     * @param returnRequirement The current return requirement configuration
     * @return true if a parking number input is required, otherwise false
     */
    public static boolean isEnteringParkingNumberRequired(ReturnRequirement returnRequirement) {
        Area area = getFirstReturnArea(returnRequirement);
        // A null hintRequired is treated like a missing area and gives false.
        if (area != null && area.hintRequired != null) {
            return area.hintRequired;
        }
        return false;
    }

    /**
     * Returns the optional example hint for the first defined return area.
     *
     * @param returnRequirement The current return requirement configuration
     * @return Example hint text or null if none defined
     */
    public static String getEnterParkingNumberHintExample(ReturnRequirement returnRequirement) {
        Area area = getFirstReturnArea(returnRequirement);
        if (area != null) {
            return area.hintExamples;
        }
        return null;
    }

    /**
     * Safely retrieves the first return area (if available).
     *
     * @param returnRequirement The current return requirement configuration
     * @return First return area or null if none defined
     */
    private static Area getFirstReturnArea(ReturnRequirement returnRequirement) {
        if (returnRequirement == null) return null;
        if (returnRequirement.areas == null) return null;
        if (returnRequirement.areas.isEmpty()) return null;
        return returnRequirement.areas.get(0);
    }

    /**
     * Maps bike lock states onto EnumLockState. LOCKED and an opening cancelled by a blocked bolt
     * count as LOCKED; UNLOCKED, LOCKABLE and the two cancelled closings count as UNLOCKED; all
     * other states map to UNKNOWN. A null argument throws NullPointerException, as any switch on
     * null does.
     */
    public static EnumLockState getLockStateFromBikeLockState(VehicleConnectionHelper.BikeLockState bikeLockState) {
        return switch (bikeLockState) {
            case CANCELED_OPEN_DUE_TO_BLOCKED_BOLT, LOCKED ->
                    EnumLockState.LOCKED;

            case CANCELED_CLOSE_DUE_TO_MOVEMENT, UNLOCKED, LOCKABLE, CANCELED_CLOSE_DUE_TO_BLOCKED_BOLT ->
                    EnumLockState.UNLOCKED;

            default -> EnumLockState.UNKNOWN;
        };
    }

    /**
     * Every message from this class goes through RemoteLogHelper with the same tag and the same
     * two numeric arguments.
     */
    private static void log(String info) {
        RemoteLogHelper.log(
                3,
                info,
                "STATIC-ReturnRequirementsHelper",
                1
        );
    }
}
