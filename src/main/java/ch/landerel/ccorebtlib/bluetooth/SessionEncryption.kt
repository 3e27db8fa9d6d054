package ch.landerel.ccorebtlib.bluetooth

import ch.landerel.ccorebtlib.entities.Car
import ch.landerel.ccorebtlib.messaging.ECDH
import ch.landerel.ccorebtlib.utils.Logger

import java.math.BigInteger
import java.security.interfaces.ECPublicKey

/**
 * The SessionEncryption class takes care of the encryption for a session, so that the Session instance can remain cleaner.
 * - Manages ECDH parameters
 * - Stores the shared secret
 * - Provides helper functions
 */
internal class SessionEncryption (val car: Car) {
    /**
     * One key pair per instance, so each Session exchanges its own keys.
     */
    private var ecdh: ECDH = ECDH()

    /**
     * The public key of the ECDH key pair
     */
    internal val publicKey: ECPublicKey
        get() = ecdh.publicKey

    /**
     * Determines whether a shared secret exists for this encryption
     */
    internal val isEncrypted: Boolean
        get() = ecdh.sharedSecret != null

    /**
     * Determines whether a shared secret can be established between the initialized key pair and the received public key(s)
     */
    internal val canCreateSharedSecret: Boolean
        get() = ecdh.canCreateSharedSecret

    /**
     * The shared secret or `null` if not present
     */
    internal val sharedSecret: ByteArray?
        get() = ecdh.sharedSecret

    /**
     * Determines whether the car this session is referencing requires encryption or not
     */
        internal val requiresEncryption: Boolean
            get() = car.capabilities.encryptionKeyExchange

    /**
     * The first shared secret is kept for the rest of the session; later public keys from the car
     * are ignored once one exists.
     */
    internal fun createSharedSecret(x: BigInteger, y: BigInteger) {
        if (isEncrypted) {
            Logger.default?.warn("SessionEncryption", "Ignoring creation of a new shared secret, session already has one.")
            return
        }
        ecdh.createSharedSecret(x, y)
    }
}
