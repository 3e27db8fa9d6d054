package ch.landerel.ccorebtlib.entities.internal

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import ch.landerel.ccorebtlib.messaging.MessageVehicleData

import java.math.BigInteger
import java.security.interfaces.ECPublicKey

/**
 * Builds the groups the app sends along with a vehicle data request.
 */
internal class GroupPayloadGenerator {

    /**
     * The id of this device (its ANDROID_ID), so the car can tell phones apart.
     */
    @SuppressLint("HardwareIds")
    fun chipId(context: Context): ByteArray {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return MessageVehicleData.group(MessageVehicleData.DataGroup.CHIP_ID, id.toByteArray(Charsets.UTF_8))
    }

    /**
     * The affine coordinates x and y, 32 bytes each, big endian.
     */
    fun publicKey(publicKey: ECPublicKey): ByteArray {
        val payload = fixedLength(publicKey.w.affineX) + fixedLength(publicKey.w.affineY)
        return MessageVehicleData.group(MessageVehicleData.DataGroup.PUBLIC_KEY, payload)
    }

    private fun fixedLength(value: BigInteger): ByteArray {
        val bytes = value.toByteArray()
        return when {
            bytes.size == COORDINATE_LENGTH -> bytes
            bytes.size > COORDINATE_LENGTH -> bytes.copyOfRange(bytes.size - COORDINATE_LENGTH, bytes.size)
            else -> ByteArray(COORDINATE_LENGTH - bytes.size) + bytes
        }
    }

    companion object {
        private const val COORDINATE_LENGTH = 32
    }
}
