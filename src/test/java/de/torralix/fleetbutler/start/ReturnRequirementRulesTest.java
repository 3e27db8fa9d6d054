/*
 * Checks which return steps ReturnRequirementsHelper.getRequiredReturnSteps reports when a
 * vehicle's state is held against a booking's return rules. Each test fills a ReturnRequirement
 * and a CarState by hand, passes them through the steps helper together with a connection helper,
 * and compares only the list of step types that comes back, plus the force-returnable flag and the
 * displayed value where those matter. A plain VehicleConnectionHelper serves as the ordinary
 * vehicle, and an OmniLockConnectionHelper stands for the bike.
 */
package de.torralix.fleetbutler.start;

import android.content.Context;

import de.torralix.fleetbutler.helper.OmniLockConnectionHelper;
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper;
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper.EnumMissingReturnRequirementType;
import de.torralix.fleetbutler.helper.ReturnRequirementsHelper.ReturnStep;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.models.Area;
import de.torralix.fleetbutler_sdk.models.CarState;
import de.torralix.fleetbutler_sdk.models.EnumInOutState;
import de.torralix.fleetbutler_sdk.models.EnumLockState;
import de.torralix.fleetbutler_sdk.models.EnumOnOffState;
import de.torralix.fleetbutler_sdk.models.EnumOpenCloseState;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.OmniBikeData;
import de.torralix.fleetbutler_sdk.models.ReturnRequirement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static de.torralix.fleetbutler.helper.ReturnRequirementsHelper.EnumMissingReturnRequirementType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The return-requirement rules the end of a booking checks the vehicle's state against
 * (ReturnRequirementsHelper.getRequiredReturnSteps).
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnRequirementRulesTest {

    /**
     * The Robolectric application is the context both for the helpers and for every call to the
     * rules.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built directly rather than fetched, so it is a plain helper that is not a bike lock; the
     * central-lock test compares against it.
     */
    private final VehicleConnectionHelper car = new VehicleConnectionHelper(context);

    @Test
    public void eachUnmetRuleIsAStepAndOnlyTheIgnitionCannotBeIgnored() {
        ReturnRequirement rules = new ReturnRequirement();
        rules.keyfob = EnumInOutState.IN;
        rules.ignition = EnumOnOffState.OFF;
        rules.fuel = 20;
        rules.doors = EnumOpenCloseState.CLOSED;
        CarState state = new CarState();
        state.keyfob = EnumInOutState.OUT;
        state.ignition = EnumOnOffState.ON;
        state.fuel = 10;
        state.doors = EnumOpenCloseState.OPEN;

        // Every rule here is broken by the state, and the expected list shows the steps come out
        // in the order keyfob, ignition, fuel and doors.
        List<ReturnStep> steps = steps(car, rules, state);
        assertEquals(List.of(KEYFOB, IGNITION, MIN_FUEL_LEVEL, DOORS), types(steps));
        assertFalse(steps.get(1).isForceReturnable);
        assertTrue(steps.get(0).isForceReturnable && steps.get(2).isForceReturnable && steps.get(3).isForceReturnable);
        // The value of the fuel step is the state's level of 10 as text, not the required 20.
        assertEquals("10", steps.get(2).value);

        // Unknown or missing states are treated as not broken, so none of the four rules gives a
        // step.
        state.keyfob = EnumInOutState.UNKNOWN;
        state.ignition = EnumOnOffState.UNKNOWN;
        state.fuel = null;
        state.doors = null;
        assertEquals("unknown states are no steps", List.of(), types(steps(car, rules, state)));
    }

    @Test
    public void aChargingVehicleNeedsNoFuelAndAFullOneNeedsNoCharging() {
        ReturnRequirement rules = new ReturnRequirement();
        rules.fuel = 20;
        CarState state = new CarState();
        state.fuel = 10;
        state.evCharging = EnumOnOffState.ON;
        // Fuel of 10 is below the required 20, but with charging on no fuel step is reported.
        assertEquals(List.of(), types(steps(car, rules, state)));

        rules.mustBeCharging = true;
        state.evCharging = EnumOnOffState.OFF;
        assertEquals("the charging rule replaces the fuel rule", List.of(MUST_BE_CHARGING), types(steps(car, rules, state)));

        // At fuel 95 the vehicle not charging is accepted, so the charging rule yields nothing
        // either.
        state.fuel = 95;
        assertEquals(List.of(), types(steps(car, rules, state)));
    }

    @Test
    public void theVehicleMustStandInsideAReturnArea() {
        Area circle = new Area();
        circle.center = location(52.5251, 13.3694);
        circle.maxDistance = 80;
        ReturnRequirement rules = new ReturnRequirement();
        rules.areas = Collections.singletonList(circle);
        CarState state = new CarState();

        state.location = location(52.5255, 13.3694);
        assertEquals("about 45 m from the centre", List.of(), types(steps(car, rules, state)));

        // This point lies far outside the 80 m circle, so the one area is missed.
        state.location = location(52.5170, 13.4020);
        List<ReturnStep> steps = steps(car, rules, state);
        assertEquals(List.of(POSITION), types(steps));
        // The position step's value is the state's coordinates as "lat, lng".
        assertEquals("52.517, 13.402", steps.get(0).value);

        Area square = new Area();
        square.center = location(52.5170, 13.4020);
        square.maxDistance = 1;
        // The polygon spans latitude 52.516 to 52.518 and longitude 13.401 to 13.403, and the
        // state's point also sits on the square's centre. It is still outside the circle, so
        // standing inside any one of the areas is enough.
        square.polygon = List.of(point(52.516, 13.401), point(52.516, 13.403), point(52.518, 13.403), point(52.518, 13.401));
        rules.areas = List.of(circle, square);
        assertEquals("inside the second area's polygon", List.of(), types(steps(car, rules, state)));
    }

    @Test
    public void theCentralLockCountsOnlyForVehiclesLockedByHand() {
        ReturnRequirement rules = new ReturnRequirement();
        rules.centralLock = EnumLockState.LOCKED;
        CarState state = new CarState();
        state.centralLock = EnumLockState.UNLOCKED;

        assertEquals(List.of(), types(steps(car, rules, state)));
        // An OmniBikeData with no fields set is enough for the helper type to decide that the
        // central-lock rule applies.
        VehicleConnectionHelper bike = new OmniLockConnectionHelper(context, new OmniBikeData());
        assertEquals(List.of(CENTRAL_LOCK), types(steps(bike, rules, state)));
    }

    private List<ReturnStep> steps(VehicleConnectionHelper helper, ReturnRequirement rules, CarState state) {
        // The three null arguments stay the same in every test, so only the helper, the rules and
        // the state vary.
        return ReturnRequirementsHelper.getRequiredReturnSteps(context, helper, rules, null, null, null, state);
    }

    private static List<EnumMissingReturnRequirementType> types(List<ReturnStep> steps) {
        List<EnumMissingReturnRequirementType> types = new ArrayList<>();
        for (ReturnStep step : steps) types.add(step.type);
        return types;
    }

    private static Location location(double lat, double lng) {
        Location location = new Location();
        location.lat = (float) lat;
        location.lng = (float) lng;
        return location;
    }

    private static de.torralix.fleetbutler_sdk.models.LatLng point(double lat, double lng) {
        de.torralix.fleetbutler_sdk.models.LatLng point = new de.torralix.fleetbutler_sdk.models.LatLng();
        point.lat = (float) lat;
        point.lng = (float) lng;
        return point;
    }
}
