package ch.landerel.ccorebtlib.messaging

import ch.landerel.ccorebtlib.utils.Logger

import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec

import javax.crypto.KeyAgreement

/**
 * Elliptic curve Diffie-Hellman on NIST P-256: one key pair per instance, and the shared secret
 * once the car's public key has arrived.
 */
internal class ECDH {
    private val keyPair: KeyPair? = try {
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec("secp256r1"))
        generator.generateKeyPair()
    } catch (e: GeneralSecurityException) {
        Logger.default?.error("ECDH", "Unable to create a key pair: ${e.message}")
        null
    }

    val publicKey: ECPublicKey
        get() = keyPair!!.public as ECPublicKey

    /**
     * The raw ECDH secret (the x coordinate of the shared point, 32 bytes), or null.
     */
    var sharedSecret: ByteArray? = null
        private set

    val canCreateSharedSecret: Boolean
        get() = keyPair != null

    fun createSharedSecret(x: BigInteger, y: BigInteger) {
        val keyPair = keyPair ?: return
        try {
            val remoteKey = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(ECPoint(x, y), publicKey.params))
            val agreement = KeyAgreement.getInstance("ECDH")
            agreement.init(keyPair.private)
            agreement.doPhase(remoteKey, true)
            sharedSecret = agreement.generateSecret()
        } catch (e: GeneralSecurityException) {
            Logger.default?.error("ECDH", "Unable to create the shared secret: ${e.message}")
        }
    }
}
