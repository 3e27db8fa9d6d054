package ch.landerel.ccorebtlib.entities.internal

import java.math.BigInteger

/**
 * The affine coordinates of the car's ECDH public key.
 */
internal data class RemotePublicKey(val x: BigInteger, val y: BigInteger)
