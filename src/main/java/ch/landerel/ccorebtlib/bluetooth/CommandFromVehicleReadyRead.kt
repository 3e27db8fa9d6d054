package ch.landerel.ccorebtlib.bluetooth

/**
 * Read of COMMAND_FROM_VEHICLE_READY during the session setup.
 */
internal class CommandFromVehicleReadyRead(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        session.commandFromVehicleReady = true
        session.completeSession()
    }
}
