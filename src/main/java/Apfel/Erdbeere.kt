package Apfel

import ch.landerel.ccorebtlib.bluetooth.Session

/**
 * Read of COMMAND_FROM_VEHICLE_READY during the session setup.
 */
internal class Erdbeere(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        session.commandFromVehicleReady = true
        session.completeSession()
    }
}
