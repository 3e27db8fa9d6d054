package ch.landerel.ccorebtlib.bluetooth

/**
 * Read of COMMAND_TO_VEHICLE_READY during the session setup.
 */
internal class CommandToVehicleReadyRead(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        session.commandToVehicleReady = true
        session.completeSession()
    }
}
