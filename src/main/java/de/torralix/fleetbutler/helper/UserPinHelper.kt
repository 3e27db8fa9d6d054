package de.torralix.fleetbutler.helper

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler_sdk.models.Team
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

/**
 * The user PIN and the biometric switch, kept in the app's preferences. The PIN is stored as a
 * salted SHA-256 hash. Teams with PIN security ask for it before a booking starts; it stays valid
 * for [BuildConfig.PIN_INVALIDATION_MINUTES] after an entry. Creating a PIN needs a sign-in within
 * [BuildConfig.AUTHENTICATION_INVALIDATION_MINUTES], and after
 * [BuildConfig.ALLOWED_INCORRECT_PIN_ATTEMPTS] wrong entries the user has to sign in again.
 */
class UserPinHelper {
    companion object {
        private const val PREFERENCES_USER_PIN = "PREFERENCES_USER_PIN"
        private const val KEY_PIN_HASH = "KEY_PIN_HASH"
        private const val KEY_PIN_SALT = "KEY_PIN_SALT"
        private const val KEY_INCORRECT_PIN_ATTEMPTS = "KEY_INCORRECT_PIN_ATTEMPTS"
        private const val KEY_LAST_SUCCESSFUL_PIN_ENTRY = "KEY_LAST_SUCCESSFUL_PIN_ENTRY"
        private const val KEY_LAST_SUCCESSFUL_AUTHENTICATION = "KEY_LAST_SUCCESSFUL_AUTHENTICATION"
        private const val KEY_BIOMETRIC_ALLOWED = "KEY_BIOMETRIC_ALLOWED"
        private const val PIN_LENGTH = 4

        private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES_USER_PIN, Context.MODE_PRIVATE)

        private fun hasSavedPin(context: Context): Boolean = preferences(context).contains(KEY_PIN_HASH)

        private fun isWithinMinutes(timestamp: Long, minutes: Int): Boolean {
            if (timestamp <= 0) return false
            return System.currentTimeMillis() - timestamp <= TimeUnit.MINUTES.toMillis(minutes.toLong())
        }

        private fun hash(salt: String, pin: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest((salt + pin).toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(digest, Base64.NO_WRAP)
        }

        /**
         * True when the selected team asks for PIN security and no PIN is stored yet.
         */
        @JvmStatic
        fun isPinCreationNeeded(context: Context?): Boolean {
            if (context == null) return false
            return TeamHelper.featureEnablePinSecurity() && !hasSavedPin(context)
        }

        /**
         * True when the selected team asks for PIN security and the last correct entry is older
         * than the PIN time-out (or there was none).
         */
        @JvmStatic
        fun isPinEntryNeeded(context: Context?): Boolean {
            if (context == null) return false
            if (!TeamHelper.featureEnablePinSecurity()) return false
            val lastEntry = preferences(context).getLong(KEY_LAST_SUCCESSFUL_PIN_ENTRY, 0)
            return !isWithinMinutes(lastEntry, BuildConfig.PIN_INVALIDATION_MINUTES)
        }

        /**
         * A PIN may be (re)created only shortly after the user signed in with the password.
         */
        @JvmStatic
        fun isEligibleToCreatePin(context: Context?): Boolean {
            if (context == null) return false
            val lastAuthentication = preferences(context).getLong(KEY_LAST_SUCCESSFUL_AUTHENTICATION, 0)
            return isWithinMinutes(lastAuthentication, BuildConfig.AUTHENTICATION_INVALIDATION_MINUTES)
        }

        /**
         * Stores a PIN of four digits and clears the count of wrong entries. Returns false for
         * anything else.
         */
        @JvmStatic
        fun saveUserPin(context: Context?, pin: String): Boolean {
            if (context == null || pin.length != PIN_LENGTH || !pin.all { it in '0'..'9' }) return false
            val saltBytes = ByteArray(16)
            SecureRandom().nextBytes(saltBytes)
            val salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP)
            return preferences(context).edit()
                .putString(KEY_PIN_SALT, salt)
                .putString(KEY_PIN_HASH, hash(salt, pin))
                .putInt(KEY_INCORRECT_PIN_ATTEMPTS, 0)
                .commit()
        }

        /**
         * Forgets the PIN; biometric unlock goes with it, because it stands in for the PIN.
         */
        @JvmStatic
        fun removeSavedUserPin(context: Context) {
            preferences(context).edit()
                .remove(KEY_PIN_SALT)
                .remove(KEY_PIN_HASH)
                .remove(KEY_LAST_SUCCESSFUL_PIN_ENTRY)
                .putInt(KEY_INCORRECT_PIN_ATTEMPTS, 0)
                .putBoolean(KEY_BIOMETRIC_ALLOWED, false)
                .apply()
        }

        /**
         * A correct PIN also clears the count of wrong entries; a wrong one is counted by the
         * caller through [increaseNumberOfIncorrectPinAttempts]. Once no attempts are left even the
         * right PIN is refused.
         */
        @JvmStatic
        fun checkEnteredPin(context: Context?, pin: String): Boolean {
            if (context == null || shouldPreventUserFromEnteringMorePins(context)) return false
            val preferences = preferences(context)
            val salt = preferences.getString(KEY_PIN_SALT, null) ?: return false
            val savedHash = preferences.getString(KEY_PIN_HASH, null) ?: return false
            val isCorrect = MessageDigest.isEqual(savedHash.toByteArray(), hash(salt, pin).toByteArray())
            if (isCorrect) {
                preferences.edit().putInt(KEY_INCORRECT_PIN_ATTEMPTS, 0).apply()
            }
            return isCorrect
        }

        @JvmStatic
        fun saveLastSuccessfulPinEntryTimestamp(context: Context?) {
            if (context == null) return
            preferences(context).edit().putLong(KEY_LAST_SUCCESSFUL_PIN_ENTRY, System.currentTimeMillis()).apply()
        }

        /**
         * A sign-in with the password also gives the user a fresh set of PIN attempts.
         */
        @JvmStatic
        fun saveLastSuccessfulUserAuthenticationTimestamp(context: Context?) {
            if (context == null) return
            preferences(context).edit()
                .putLong(KEY_LAST_SUCCESSFUL_AUTHENTICATION, System.currentTimeMillis())
                .putInt(KEY_INCORRECT_PIN_ATTEMPTS, 0)
                .apply()
        }

        @JvmStatic
        fun increaseNumberOfIncorrectPinAttempts(context: Context?) {
            if (context == null) return
            val preferences = preferences(context)
            val attempts = preferences.getInt(KEY_INCORRECT_PIN_ATTEMPTS, 0)
            preferences.edit().putInt(KEY_INCORRECT_PIN_ATTEMPTS, attempts + 1).apply()
        }

        /**
         * Never below 0. A null context counts as no attempts left.
         */
        @JvmStatic
        fun getRemainingIncorrectPinAttempts(context: Context?): Int {
            if (context == null) return 0
            val attempts = preferences(context).getInt(KEY_INCORRECT_PIN_ATTEMPTS, 0)
            return (BuildConfig.ALLOWED_INCORRECT_PIN_ATTEMPTS - attempts).coerceAtLeast(0)
        }

        @JvmStatic
        fun shouldPreventUserFromEnteringMorePins(context: Context?): Boolean {
            return getRemainingIncorrectPinAttempts(context) <= 0
        }

        @JvmStatic
        fun isBiometricAllowed(context: Context?): Boolean {
            if (context == null) return false
            return preferences(context).getBoolean(KEY_BIOMETRIC_ALLOWED, false)
        }

        @JvmStatic
        fun setIsBiometricAllowed(context: Context, isAllowed: Boolean) {
            preferences(context).edit().putBoolean(KEY_BIOMETRIC_ALLOWED, isAllowed).apply()
        }

        /**
         * Biometric unlock may be switched on only with a PIN stored and entered correctly within
         * the PIN time-out.
         */
        @JvmStatic
        fun isEligibleToAllowBiometric(context: Context?): Boolean {
            if (context == null || !hasSavedPin(context)) return false
            val lastEntry = preferences(context).getLong(KEY_LAST_SUCCESSFUL_PIN_ENTRY, 0)
            return isWithinMinutes(lastEntry, BuildConfig.PIN_INVALIDATION_MINUTES)
        }

        /**
         * The biometric switch is offered for teams with PIN security, once a PIN exists, on
         * devices with biometric hardware.
         */
        @JvmStatic
        fun shouldShowPinBiometricCheckMark(context: Context?, team: Team?): Boolean {
            if (context == null || team == null) return false
            return TeamHelper.featureEnablePinSecurity(team) && hasSavedPin(context) &&
                    BiometricHelper.isHardwareSupported(context)
        }
    }
}
