/*
 * Reports whether a device locks and unlocks only through the client over BLE, with remote lock
 * and unlock both explicitly unsupported.
 */
package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.models.DeviceData

class DeviceDataHelper {

    companion object {

        @JvmStatic
        fun isClientOnlyCommunications(deviceData: DeviceData?): Boolean {
            if (deviceData == null) {
                return false
            }
            // A null flag fails the check, because the remote flags must be exactly false and the
            // others exactly true.
            return (deviceData.supportsBleConnection == true &&
                    deviceData.supportsClientLock == true &&
                    deviceData.supportsRemoteLock == false &&
                    deviceData.supportsClientUnlock == true &&
                    deviceData.supportsRemoteUnlock == false)
        }

    }
}
