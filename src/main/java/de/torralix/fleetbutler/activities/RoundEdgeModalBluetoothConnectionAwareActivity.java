package de.torralix.fleetbutler.activities;

import de.torralix.fleetbutler.helper.VehicleConnectionHelper;
import de.torralix.fleetbutler_sdk.models.CarState;

/**
 * Base of the round-edged modals opened from a booking screen: while one of them is visible it follows the
 * current vehicle connection, so the connection stays open until the user is back.
 */
public abstract class RoundEdgeModalBluetoothConnectionAwareActivity extends RoundEdgeModalActivity {

    private final VehicleConnectionHelper.VehicleConnectionListener mVehicleConnectionListener = new VehicleConnectionHelper.VehicleConnectionListener() {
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
    };

    @Override
    protected void onStart() {
        super.onStart();
        VehicleConnectionHelper.registerEmbeddedListener(this, mVehicleConnectionListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VehicleConnectionHelper.unregisterEmbeddedListener(this, mVehicleConnectionListener);
    }
}
