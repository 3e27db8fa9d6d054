package ch.landerel.ccorebtlib

import android.app.Application

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.entities.FuelCardPin
import ch.landerel.ccorebtlib.entities.vehicleState.*
import ch.landerel.ccorebtlib.memdump.*
import ch.landerel.ccorebtlib.messaging.*
import ch.landerel.ccorebtlib.utils.Logger

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

/** The car library's codecs: message header, message crypto with ECDH, memdumps of each firmware. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CodecsTest {

    /** The decoder logs through the library's logger, which CLib creates at start. */
    @Before
    fun setUp() {
        Logger.getInstance(RuntimeEnvironment.getApplication())
    }

    /** Header fields go into their bit fields (org 15 bits, vehicle 20 bits) and decode back. */
    @Test
    fun headerEncodesIdsIntoTheirBitFieldsAndDecodesBack() {
        val key = ByteArray(32) { it.toByte() }
        val header = MessageHeader(MessageType.REMOTE_FUNCTION_ANSWER, 0x1234, "${0x8102}", "${0xF10005}").encodeHeader(key)
        assertArrayEquals(bytes(0x11, 0, 0, 0x12, 0x34, 0x01, 0x02, 0, 0, 0x01, 0x00, 0x05, 28, 29, 30, 31), header)

        val decoded = MessageDecoder().decodeMessage(header + answerBody(0x02, 0x24), null) as MessageRemoteFunctionAnswer
        assertEquals(MessageType.REMOTE_FUNCTION_ANSWER, decoded.header.protocolType)
        assertEquals(0x1234, decoded.header.index)
        assertEquals("258", decoded.header.organisationId)
        assertEquals("65541", decoded.header.vehicleId)
        assertEquals(MessageRemoteFunction.Function.LOGOUT, decoded.function)
        assertArrayEquals(bytes(0x24), decoded.parameters)
    }

    /** Frames too short for their type are rejected: no message, or a message without the missing fields. */
    @Test
    fun shortFramesAreRejected() {
        val header = MessageHeader(MessageType.VEHICLE_DATA_RESPONSE, 1, "12", "400").encoded()
        assertNull(MessageDecoder().decodeMessage(header.copyOf(15), null))
        // A bare 16-byte header is read whole.
        val bare = MessageHeader(header)
        assertEquals(MessageType.VEHICLE_DATA_RESPONSE, bare.protocolType)
        assertEquals("12", bare.organisationId)
        // A declared memdump length beyond the frame gives no vehicle data.
        val response = MessageDecoder().decodeMessage(header + bytes(0, 0, 0, 1, 0, 0, 0, 9, 8, 0), null) as MessageVehicleDataResponse
        assertArrayEquals(bytes(0, 0, 0, 1), response.requestId)
        assertNull(response.vehicleData)
        // An answer that ends before its function byte has no function.
        assertNull((MessageDecoder().decodeMessage(header.also { it[0] = 0x11 } + ByteArray(4), null) as MessageRemoteFunctionAnswer).function)
    }

    /** Both sides of the P-256 exchange derive one secret; under it a message round-trips with its header in clear. */
    @Test
    fun ecdhPeersShareOneSecretUnderWhichMessagesRoundTrip() {
        val app = ECDH()
        val box = ECDH()
        app.createSharedSecret(box.publicKey.w.affineX, box.publicKey.w.affineY)
        box.createSharedSecret(app.publicKey.w.affineX, app.publicKey.w.affineY)
        val secret = app.sharedSecret!!
        assertEquals(32, secret.size)
        assertArrayEquals(secret, box.sharedSecret)

        val plain = MessageHeader(MessageType.REMOTE_FUNCTION_ANSWER, 7, "12", "400").encoded() + answerBody(0x01, 0x00)
        val sealed = MessageCrypto.encrypt(MessageRaw(plain), secret)
        assertEquals(plain.size + 12 + 16, sealed.size)
        assertArrayEquals(plain.copyOf(12), sealed.copyOf(12))
        assertArrayEquals(sha256(sha256(secret)).copyOfRange(28, 32), sealed.copyOfRange(12, 16))
        assertFalse(sealed.copyOfRange(28, sealed.size - 16).contentEquals(plain.copyOfRange(16, plain.size)))
        assertArrayEquals(plain, MessageCrypto.decrypt(sealed, box.sharedSecret))
        assertArrayEquals(plain, MessageCrypto.encrypt(MessageRaw(plain), null))

        // A data transfer frame keeps only its type byte in clear.
        val frame = bytes(0x41, 0, 0, 0, 1, 'l'.code, 'o'.code, 'g'.code)
        val sealedFrame = MessageCrypto.encrypt(MessageRaw(frame), secret)
        assertEquals(0x41, sealedFrame[0].toInt())
        assertEquals(frame.size + 12 + 16, sealedFrame.size)
        assertArrayEquals(frame, MessageCrypto.decrypt(sealedFrame, secret))
    }

    /** A frame altered in its header or body fails (null); one sealed under another secret comes back as it is. */
    @Test
    fun tamperedFramesFailAndForeignFramesStaySealed() {
        val secret = ByteArray(32) { 7 }
        val sealed = MessageCrypto.encrypt(MessageRaw(MessageHeader(MessageType.REMOTE_FUNCTION_ANSWER, 7, "12", "400").encoded() + answerBody(0x01, 0x00)), secret)
        for (position in intArrayOf(4, sealed.size - 20, sealed.size - 1)) {
            val tampered = sealed.clone().also { it[position] = (it[position].toInt() xor 1).toByte() }
            assertNull(MessageCrypto.decrypt(tampered, secret))
        }
        assertArrayEquals(sealed, MessageCrypto.decrypt(sealed, ByteArray(32) { 8 }))
    }

    /** Versions 1-4 and 5-6 are flat records; 5-6 add the GPS position. A truncated record parses to nothing. */
    @Test
    fun flatMemdumpsOfVersions4And5() {
        fun flat(version: Int) = le(40).putShort(version.toShort()).put(1).put(0xFF.toByte()).putInt(1234).put(1).put(2).put(4)
            .put(1).put(0x33).putShort(815)
        val v4 = flat(4).bytes()
        val v5 = flat(5).putInt(1_700_000_000).putInt(-338_688_000).putInt(1_512_093_000).bytes()

        for (data in listOf(v4, v5)) {
            val dump = MemdumpFactory.parse(data)
            val dashboard = dump.parseDashboard()!!
            assertEquals(Car.AuthState.LOGGED_IN, dashboard.authState)
            assertNull(dashboard.fuelChargeLevel)
            assertEquals(Mileage(1234, DistanceUnit.MILES), dashboard.drivenDistance)
            assertEquals(IgnitionState.ON, dashboard.states.ignition)
            assertEquals(ChargeCableState.PLUGGED_CHARGING, dashboard.states.chargeCable)
            assertEquals(FuelCardPin(815), dump.parseAccessories(false))
            assertEquals(2, dump.parseAccessoriesHavingAPin())
        }
        assertNull(MemdumpFactory.parse(v4).parseGPSData())
        val gps = MemdumpFactory.parse(v5).parseGPSData()!!
        assertEquals(1_700_000_000_000L, gps.timestamp.time)
        assertEquals(-33.8688, gps.lat, 1e-7)
        assertEquals(151.2093, gps.lon, 1e-7)
        assertNull(MemdumpHelper().parseDashboard(v4.copyOf(v4.size - 1)))
    }

    /** Versions 7 and 8 are lists of groups; only 8 knows the public key and device state groups. */
    @Test
    fun groupMemdumpsOfVersions7And8() {
        val x = ByteArray(32) { (it + 1).toByte() }
        val y = ByteArray(32) { (0xC0 + it).toByte() }
        fun groups(version: Int) = le(200).putShort(version.toShort())
            .put(1).putShort(7).put(1).put(42).putInt(5150).put(0)
            .put(3).putShort(4).put(0).put(0x11).putShort(4711)
            .put(4).putShort(12).putInt(1_700_000_000).putInt(473_769_000).putInt(85_417_000)
            .put(7).putShort(64).put(x).put(y)
            .put(8).putShort(1).put(0)
            .bytes()

        for (version in listOf(7, 8)) {
            val dump = MemdumpFactory.parse(groups(version))
            val dashboard = dump.parseDashboard()!!
            assertEquals(Car.AuthState.LOGGED_IN, dashboard.authState)
            assertEquals(42, dashboard.fuelChargeLevel!!.level)
            assertEquals(Mileage(5150, DistanceUnit.KILOMETERS), dashboard.drivenDistance)
            assertEquals(IgnitionState.NOT_AVAILABLE, dashboard.states.ignition)
            assertNull(dump.parseAccessories(false))
            assertEquals(FuelCardPin(4711), dump.parseAccessories(true))
            assertEquals(47.3769, dump.parseGPSData()!!.lat, 1e-7)
        }
        val v7 = MemdumpFactory.parse(groups(7))
        assertFalse(v7.hasPublicKey())
        assertEquals(Car.AuthState.LOGGED_IN, v7.parseDeviceState()!!.authState)
        val v8 = MemdumpFactory.parse(groups(8))
        assertEquals(BigInteger(1, x), v8.parsePublicKey()!!.x)
        assertEquals(BigInteger(1, y), v8.parsePublicKey()!!.y)
        assertEquals(Car.AuthState.LOGGED_OUT, v8.parseDeviceState()!!.authState)
        assertTrue(MemdumpHelper().isStream(groups(9), MemdumpHelper.Type.PUBLIC_KEY))
    }

    /** Request id, function, 14 reserved bytes, then the result. */
    private fun answerBody(function: Int, result: Int) = bytes(0, 0, 0, 5, function) + ByteArray(14) + bytes(result)

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private fun le(capacity: Int) = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN)

    private fun ByteBuffer.bytes() = array().copyOf(position())

    private fun sha256(data: ByteArray) = MessageDigest.getInstance("SHA-256").digest(data)
}
