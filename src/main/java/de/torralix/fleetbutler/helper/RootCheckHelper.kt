package de.torralix.fleetbutler.helper

import android.content.Context
import android.os.Build
import java.io.File

/**
 * Tells rooted devices apart, on which the app does not run: a build signed with test keys, or an
 * su binary or Superuser app in one of the usual places.
 */
class RootCheckHelper {
    companion object {
        private val SU_PATHS = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )

        @JvmStatic
        fun isNotAllowedToRun(context: Context?): Boolean {
            return isDeviceRooted()
        }

        @JvmStatic
        fun isDeviceRooted(): Boolean {
            val buildTags = Build.TAGS
            if (buildTags != null && buildTags.contains("test-keys")) return true
            return SU_PATHS.any { File(it).exists() }
        }
    }
}
