/*
 * Drives a Session directly against a CarBox to check when an unconfirmed message fails. It grants
 * permissions, enables the adapter and waits for the session to reach IDLE. A first message is
 * then confirmed. With confirmations off, a second message must time out after about three
 * seconds, and a third is refused while the second is still pending. Each send returns a list that
 * its callback fills with the result and the time it arrived.
 */
package ch.landerel.ccorebtlib

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter

import ch.landerel.ccorebtlib.bluetooth.BluetoothHandler
import ch.landerel.ccorebtlib.bluetooth.Session
import ch.landerel.ccorebtlib.bluetooth.SessionError
import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.messaging.MessageHeader
import ch.landerel.ccorebtlib.messaging.MessageRaw
import ch.landerel.ccorebtlib.messaging.MessageType

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.util.concurrent.CopyOnWriteArrayList

import standins.landerel.CarBox

/**
 * The session's delivery timeout (3000 ms). Session times it with a java.util.Timer on the wall
 * clock, not the looper clock, so the test waits for it once (about 3.6 s).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionTimeoutTest {

    /**
     * Pairs a send's result with the System.nanoTime at which its callback ran, so the wait can be
     * measured from the send.
     */
    private class Outcome(val result: Result<Boolean>, val atNanos: Long)

    @Test
    fun unconfirmedMessageFailsThreeSecondsAfterItsOwnSendAndAConfirmationStopsTheTimer() {
        val app = RuntimeEnvironment.getApplication()
        /**
         * Permissions and an enabled shadow adapter are set before the session starts.
         */
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val box = CarBox("C0:CC:00:00:01:01", "Timeout box", 12, 410, 20, 3)
        CarLibraryHarness.attach(box)
        val session = Session(Car(box.address, box.name), BluetoothHandler(app))
        session.start()
        CarLibraryHarness.await { session.state == Session.State.IDLE }

        // Confirmed at once. Its timer must stop: left running, it would fail the next message
        // about 2.4 s after that one's send.
        val first = send(session)
        CarLibraryHarness.await { first.isNotEmpty() }
        assertTrue(first.single().result.isSuccess)
        /**
         * With this 600 ms pause, a leftover timer from the first message would fire 2400 ms into
         * the second's wait, below the 2990 ms lower bound checked later.
         */
        Thread.sleep(600)

        box.confirmsMessages = false
        /**
         * Taken just before the send, so the measured wait covers the whole time to the callback.
         */
        val sentAt = System.nanoTime()
        val second = send(session)
        assertEquals(Session.State.ACTIVE, session.state)
        // Only one message may wait for its confirmation.
        val third = send(session)
        assertTrue(third.single().result.exceptionOrNull() is SessionError.KSendMessagePendingException)

        CarLibraryHarness.await { second.isNotEmpty() }
        val waitedMs = (second.single().atNanos - sentAt) / 1_000_000
        /**
         * Integer division drops the fraction of a millisecond, so 2990 leaves room below 3000.
         * The upper bound allows for timer and polling delay.
         */
        assertTrue("timed out after $waitedMs ms", waitedMs in 2990..4500)
        assertTrue(second.single().result.exceptionOrNull() is SessionError.KSessionTimeoutException)
        assertEquals(Session.State.IDLE, session.state)
    }

    private fun send(session: Session): List<Outcome> {
        val outcomes = CopyOnWriteArrayList<Outcome>()
        // A header-only message whose organization and vehicle ids match the box's.
        session.sendMessage(MessageRaw(MessageHeader(MessageType.OBS_INIT, 1, "12", "410").encoded())) {
            outcomes.add(Outcome(it, System.nanoTime()))
        }
        return outcomes
    }
}
