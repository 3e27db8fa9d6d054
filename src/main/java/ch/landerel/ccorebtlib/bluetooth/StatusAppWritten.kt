package ch.landerel.ccorebtlib.bluetooth

/**
 * Completion of the STATUS_APP write: the session is set up and may send.
 */
internal class StatusAppWritten(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        session.state = Session.State.IDLE
        session.listener?.session(session, didCreateSessionWithCar = session.car)
    }
}
