package ch.landerel.ccorebtlib.entities.internal

/**
 * What a car's box supports, derived from the version byte of its advertisement.
 *
 * - 1: single group requests only
 * - 2: multi group requests
 * - 3: also the vehicle state group
 * - 4 and up: also ECDH key exchange; the dashboard omits sensitive data and the chip id is sent
 */
internal class CarCapabilities(val version: Int) {
    val multiGroupRequests: Boolean
        get() = version >= 2

    val vehicleState: Boolean
        get() = version >= 3

    val encryptionKeyExchange: Boolean
        get() = version >= 4

    val omitsSensitiveData: Boolean
        get() = version >= 4

    companion object {
        val default = CarCapabilities(0)
    }
}
