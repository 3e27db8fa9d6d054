package ch.landerel.ccorebtlib.utils

import android.os.Build

import ch.landerel.ccorebtlib.CLib

/**
 * Describes the device and library version at the top of every log file block.
 */
internal object DeviceInfo {
    fun deviceInfoString(): String {
        return "Device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), CLib ${CLib.libVersion}"
    }
}
