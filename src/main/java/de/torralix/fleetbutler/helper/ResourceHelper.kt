package de.torralix.fleetbutler.helper

import android.content.Context
import android.content.res.Resources
import android.util.Log
import androidx.annotation.BoolRes
import de.torralix.fleetbutler.data.appSettingBooleanKey
import de.torralix.fleetbutler.data.appSettingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Reads white-label resources that the app settings screen can override on the device.
 */
class ResourceHelper {
    companion object {
        /**
         * The R.bool value, unless the app settings store holds an override for it under
         * "app_settings_<resource entry name>", as AppSettingsViewModel writes it. The store is
         * read synchronously. A null context gives false.
         */
        @JvmStatic
        fun getConfigurableBooleanResource(context: Context?, @BoolRes resId: Int): Boolean {
            if (context == null) return false
            val resources = context.resources
            val defaultValue = resources.getBoolean(resId)
            val name = try {
                resources.getResourceEntryName(resId)
            } catch (e: Resources.NotFoundException) {
                return defaultValue
            }
            val override = try {
                runBlocking {
                    context.applicationContext.appSettingsDataStore.data.first()[appSettingBooleanKey(name)]
                }
            } catch (e: Exception) {
                Log.w(ResourceHelper::class.java.simpleName, "Reading the override of $name failed: ${e.message}")
                null
            }
            return override ?: defaultValue
        }
    }
}
