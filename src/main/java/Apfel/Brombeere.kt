package Apfel

import ch.landerel.ccorebtlib.bluetooth.Session

/**
 * Read of COMMAND_TO_VEHICLE_READY during the session setup.
 */
internal class Brombeere(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        session.commandToVehicleReady = true
        session.completeSession()
    }
}
