package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.utils.Converter
import ch.landerel.ccorebtlib.utils.Logger

/**
 * Read of STATUS_CCORE_BT: [1] means the box is ready for a session; otherwise the session ends.
 */
internal class CCoreStatusRead(private val session: Session) : (ByteArray) -> Unit {
    override fun invoke(value: ByteArray) {
        if (!value.contentEquals(byteArrayOf(CCORE_READY))) {
            Logger.default?.error("Session", "CCoreBT is not ready: ${Converter.bytesToHex(value)}.")
            session.stop()
            return
        }
        session.ccoreStatusReady = true
        session.completeSession()
    }

    companion object {
        private const val CCORE_READY: Byte = 1
    }
}
