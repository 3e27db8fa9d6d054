package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.CarState;

/**
 * Base of the modal screens of a booking that talk to its vehicle (starting, the steps after the
 * start, ending). It takes the vehicle connection of the booking passed as ARGUMENT_BOOKING, holds
 * it while the screen is visible and hands its events to the subclass, which overrides the ones it
 * needs.
 */
public abstract class VehicleConnectionActivity extends ModalActivity implements VehicleConnectionHelper.VehicleConnectionListener {

    private static final String ARGUMENT_VEHICLE_CONNECTION_BOOKING = "ARGUMENT_BOOKING";

    /**
     * Null when no booking was passed.
     */
    protected VehicleConnectionHelper mVehicleConnectionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Booking booking = getIntent().getParcelableExtra(ARGUMENT_VEHICLE_CONNECTION_BOOKING);
        if (booking != null) {
            mVehicleConnectionHelper = VehicleConnectionHelper.getInstance(this, booking);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVehicleConnectionHelper != null) {
            mVehicleConnectionHelper.register(this, this, false, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVehicleConnectionHelper != null) {
            mVehicleConnectionHelper.unregister(this, this);
        }
    }

    @Override
    public void onUpdateCarState(CarState carState, CarState lastCarState) {
    }

    @Override
    public void onCarConnectionChanged(VehicleConnectionHelper.ConnectionStatus connectionStatus) {
    }

    @Override
    public void onUpdateBikeLockState(VehicleConnectionHelper.BikeLockState bikeLockState) {
    }

    @Override
    public void onUpdateBikeLockBatteryState(int lockBatteryState) {
    }

    @Override
    public void onClientAuthenticationError() {
    }

    @Override
    public void onBleActionError(VehicleConnectionHelper.EnumBleActionError error) {
    }
}
