/*
 * Decides whether each feature is on by combining configurable boolean resources with whether the
 * build is a prerelease. A null context switches every feature off.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

import de.torralix.fleetbutler.R

class FeatureFlagHelper {
    companion object {
        @JvmStatic
        fun isFeatureEnabled(context: Context?, feature: EnumFeatureType): Boolean {
            if (context == null) return false
            return when (feature) {
                // && binds tighter than ||. The dashboard is on if its main flag is set, or if
                // this is a prerelease build and the prerelease flag is also set.
                EnumFeatureType.DISCOVERY_DASHBOARD -> (ResourceHelper.getConfigurableBooleanResource(context, R.bool.support_discovery_dashboard) || ApiHelper.isPrereleaseBuild() && ResourceHelper.getConfigurableBooleanResource(context, R.bool.support_discovery_dashboard_prerelease))
                // Never on outside prerelease builds, whatever the resource says.
                EnumFeatureType.UNSCOPED_BOOKINGS -> ApiHelper.isPrereleaseBuild() && ResourceHelper.getConfigurableBooleanResource(context, R.bool.support_unscoped_bookings)
                EnumFeatureType.UNSCOPED_PROFILE -> ResourceHelper.getConfigurableBooleanResource(context, R.bool.support_unscoped_profile)
            }
        }
    }

    enum class EnumFeatureType {
        DISCOVERY_DASHBOARD,
        UNSCOPED_BOOKINGS,
        UNSCOPED_PROFILE
    }
}
