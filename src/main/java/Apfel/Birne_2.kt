package Apfel

import ch.landerel.ccorebtlib.bluetooth.Session

/**
 * Completion of the STATUS_APP write: the session is set up and may send.
 */
internal class Birne_2(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        session.state = Session.State.IDLE
        session.listener?.session(session, didCreateSessionWithCar = session.car)
    }
}
