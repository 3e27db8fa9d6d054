/*
 * Builds a BiometricPrompt.CryptoObject around an AES/CBC/PKCS7 cipher set up for encryption with
 * a key from the Android keystore that needs user authentication. getEncryptionCryptoObject drives
 * the whole path: it loads the keystore, looks up the key under the constructor's name, generates
 * one if it is missing, creates the cipher and initialises it for encryption. The keystore, key
 * generator, cipher and key are kept in fields, and boolean flags make the load and create steps
 * run once per instance. The companion object, which needs no instance, adds BiometricManager
 * capability checks and keeps the last used key name in SharedPreferences.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

class BiometricHelper(keyName: String) {
    /**
     * The three flags below record which lazy setup steps have succeeded, so later calls reuse the
     * same keystore, generator and cipher objects.
     */
    private var mKeyStore: KeyStore? = null
    private var mCipherKeyGenerator: KeyGenerator? = null
    private var mCipher: Cipher? = null
    private var mCipherKey: SecretKey? = null
    private val mProvider = "AndroidKeyStore"
    private var mKeyName: String
    private var mKeyStoreLoaded = false
    private var mCipherKeyGenCreated = false
    private var mCipherCreated = false

    /**
     * Runs the load once per instance; reloadKeyStore ignores the flag and always loads again.
     */
    private fun loadKeyStore() {
        if (mKeyStoreLoaded) {
            return
        }
        reloadKeyStore()
    }

    private fun reloadKeyStore() {
        try {
            mKeyStore = KeyStore.getInstance(mProvider)
            // AndroidKeyStore needs no input stream or password, so null is passed.
            mKeyStore?.load(null)
            mKeyStoreLoaded = true
        } catch (e: Exception) {
            // Any failure becomes an unchecked exception, so getEncryptionCryptoObject throws here
            // instead of returning null.
            throw RuntimeException("Failed to get keystore", e)
        }
    }

    /**
     * Has a side effect: mCipherKey is set to the found key, or to null when the alias is absent,
     * and later steps use that field. A keystore that was never loaded gives false.
     */
    private fun hasKey(): Boolean {
        var key: SecretKey? = null
        try {
            key = mKeyStore?.getKey(mKeyName, null) as SecretKey?
            mCipherKey = key
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to get key", e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get key", e)
        } catch (e: UnrecoverableKeyException) {
            throw RuntimeException("Failed to get key", e)
        }
        return key != null
    }

    /**
     * Returns false only when the keystore rejects the parameter spec. A missing algorithm or
     * provider throws. Once a generator has been created it is reused.
     */
    private fun createCipherKeyGenerator(): Boolean {
        if (mCipherKeyGenCreated) {
            return true
        }
        try {
            mCipherKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, mProvider)
            // The key may encrypt and decrypt, is bound to CBC with PKCS7 padding and needs user
            // authentication, so the cipher can only be used after the prompt succeeds.
            mCipherKeyGenerator?.init(
                KeyGenParameterSpec.Builder(mKeyName,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            mCipherKeyGenCreated = true
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to create key generator", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to create key generator", e)
        } catch (e: InvalidAlgorithmParameterException) {
            return false
        }
    }

    private fun createCipher() {
        if (mCipherCreated) {
            return
        }
        try {
            // The transformation must match the block mode and padding fixed in the key spec
            // above, or init rejects the key.
            mCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            mCipherCreated = true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get an instance of Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get an instance of Cipher", e)
        }
    }

    private fun initEncryptionCipher(): Boolean {
        try {
            mCipher?.init(Cipher.ENCRYPT_MODE, mCipherKey)
        } catch (e: KeyPermanentlyInvalidatedException) {
            return false
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        }
        return true
    }

    /**
     * generateKey stores the new key in AndroidKeyStore under mKeyName, and also keeps it in
     * mCipherKey for the cipher init. The keystore is reloaded afterwards.
     */
    private fun generateNewKey(): Boolean {
        return if (createCipherKeyGenerator()) {
            mCipherKey = mCipherKeyGenerator?.generateKey()
            reloadKeyStore()
            true
        } else {
            false
        }
    }

    /**
     * Returns null when no key can be found or generated, or when the key was permanently
     * invalidated. Other crypto failures throw RuntimeException.
     */
    fun getEncryptionCryptoObject(): BiometricPrompt.CryptoObject? {
        loadKeyStore()
        if (!hasKey() && !generateNewKey()) {
            return null
        }
        createCipher()
        // Example: on first use hasKey is false and generateNewKey succeeds, so the cipher is
        // initialised with the new key and wrapped. If init reports an invalidated key, null is
        // returned.
        return if (!initEncryptionCipher() || mCipher == null) {
            null
        } else BiometricPrompt.CryptoObject(mCipher!!)
    }

    companion object {
        private const val PREFERENCES_BIOMETRIC = "PREFERENCES_BIOMETRIC"
        private const val LAST_USED_CIPHER_KEY_NAME = "LAST_USED_CIPHER_KEY_NAME"

        @JvmStatic
        fun isHardwareSupported(context: Context?): Boolean {
            if (context != null) {
                val biometricManager = BiometricManager.from(context)
                when (biometricManager.canAuthenticate()) {
                    BiometricManager.BIOMETRIC_SUCCESS -> return true
                    BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> return false
                    BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> return false
                    else -> return true
                }
            }
            return false
        }

        @JvmStatic
        fun isFingerprintAvailable(context: Context?): Boolean {
            if (context != null) {
                val biometricManager = BiometricManager.from(context)
                when (biometricManager.canAuthenticate()) {
                    BiometricManager.BIOMETRIC_SUCCESS -> return true
                    BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> return false
                    BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> return false
                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> return false
                    else -> return false
                }
            }
            return false
        }

        @JvmStatic
        fun saveLastUsedCipherKeyName(context: Context?, keyName: String) {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_BIOMETRIC, Context.MODE_PRIVATE)
                sharedPreferences.edit().let {
                    it.putString(LAST_USED_CIPHER_KEY_NAME, keyName)
                    it.apply()
                }
            }
        }

        @JvmStatic
        fun getLastUsedCipherKeyName(context: Context?): String? {
            if (context != null) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_BIOMETRIC, Context.MODE_PRIVATE)
                return sharedPreferences.getString(LAST_USED_CIPHER_KEY_NAME,null)
            }
            return null
        }
    }

    init {
        mKeyName = keyName
    }
}
