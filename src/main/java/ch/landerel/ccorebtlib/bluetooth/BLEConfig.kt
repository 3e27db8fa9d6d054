package ch.landerel.ccorebtlib.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

import java.util.UUID

/**
 * The GATT layout of the c.core box.
 */
object BLEConfig {
    /**
     * The service the box advertises and hosts its characteristics in.
     */
    val BLE_CCORE_BT_SERVICE_UUID: UUID = UUID.fromString("6c616e64-0001-4c2e-8c6f-72652d627431")

    enum class CCoreUUID(val uuid: UUID) {
        /** Written by the app: [0] once the session is set up. */
        STATUS_APP(UUID.fromString("6c616e64-0002-4c2e-8c6f-72652d627431")),
        /** Read by the app: the state of the box. */
        STATUS_CCORE_BT(UUID.fromString("6c616e64-0003-4c2e-8c6f-72652d627431")),
        /** Written by the app: one message to the car. */
        COMMAND_TO_VEHICLE(UUID.fromString("6c616e64-0004-4c2e-8c6f-72652d627431")),
        /** [1] from the app when a message is ready, [0] from the box when it has taken it. */
        COMMAND_TO_VEHICLE_READY(UUID.fromString("6c616e64-0005-4c2e-8c6f-72652d627431")),
        /** Read by the app: one message from the car. */
        COMMAND_FROM_VEHICLE(UUID.fromString("6c616e64-0006-4c2e-8c6f-72652d627431")),
        /** Notified by the box when a message is ready, reset to [0] by the app. */
        COMMAND_FROM_VEHICLE_READY(UUID.fromString("6c616e64-0007-4c2e-8c6f-72652d627431"));

        companion object {
            /**
             * Null for a characteristic that is not the box's.
             */
            fun fromCharacteristic(characteristic: BluetoothGattCharacteristic): CCoreUUID? {
                return values().firstOrNull { it.uuid == characteristic.uuid }
            }
        }
    }
}
