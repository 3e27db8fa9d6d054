package ch.landerel.ccorebtlib.messaging

import ch.landerel.ccorebtlib.utils.Logger

import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts and decrypts messages with the session's shared secret.
 *
 * An encrypted message keeps its header in clear (16 bytes, only the type byte for data
 * transfer frames); header bytes 12-15 carry the last 4 bytes of the key id. A 12 byte IV follows,
 * then the rest of the message, AES-256-GCM encrypted with the header as additional data.
 * The key is SHA-256(shared secret), the key id SHA-256(key).
 * Without a shared secret messages pass unchanged.
 */
object MessageCrypto {
    private const val IV_LENGTH = 12
    private const val TAG_BITS = 128
    private val random = SecureRandom()

    fun encrypt(message: MessageProtocol, sharedSecret: ByteArray?): ByteArray {
        val plain = message.encoded()
        if (sharedSecret == null || plain.isEmpty()) {
            return plain
        }
        val headerLength = headerLength(plain)
        val key = key(sharedSecret)
        val header = plain.copyOfRange(0, headerLength)
        if (headerLength == MessageHeader.LENGTH) {
            keyId(key).copyInto(header, 12, 28, 32)
        }
        val iv = ByteArray(IV_LENGTH).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, iv))
        cipher.updateAAD(header)
        val body = cipher.doFinal(plain, headerLength, plain.size - headerLength)
        return header + iv + body
    }

    /**
     * Returns the data unchanged when it is not encrypted with this secret, and null when it is
     * but fails authentication.
     */
    fun decrypt(data: ByteArray, sharedSecret: ByteArray?): ByteArray? {
        if (sharedSecret == null || data.isEmpty()) {
            return data
        }
        val headerLength = headerLength(data)
        if (data.size < headerLength + IV_LENGTH + TAG_BITS / 8) {
            return data
        }
        val key = key(sharedSecret)
        val header = data.copyOfRange(0, headerLength)
        if (headerLength == MessageHeader.LENGTH && !header.copyOfRange(12, 16).contentEquals(keyId(key).copyOfRange(28, 32))) {
            // Sent in clear, e.g. the answer that carries the car's public key.
            return data
        }
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, data, headerLength, IV_LENGTH))
            cipher.updateAAD(header)
            val body = cipher.doFinal(data, headerLength + IV_LENGTH, data.size - headerLength - IV_LENGTH)
            if (headerLength == MessageHeader.LENGTH) {
                header.fill(0, 12, 16)
            }
            header + body
        } catch (e: GeneralSecurityException) {
            Logger.default?.error("MessageCrypto", "Unable to decrypt message: ${e.message}")
            null
        }
    }

    private fun headerLength(data: ByteArray): Int {
        return if (MessageType.fromInteger(data[0].toInt()) == MessageType.DATA_TRANSFER) 1 else minOf(MessageHeader.LENGTH, data.size)
    }

    private fun key(sharedSecret: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(sharedSecret)

    private fun keyId(key: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(key)
}
