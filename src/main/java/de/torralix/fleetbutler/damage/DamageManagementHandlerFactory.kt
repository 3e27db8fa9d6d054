package de.torralix.fleetbutler.damage

import android.app.Activity
import java.lang.ref.WeakReference
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageManagementAdapter
import de.torralix.fleetbutler_sdk.models.EnumDamageManagementAdapterTypes
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DamageManagementHandlerFactory @Inject constructor() {
    // The handler of the last booking is cached, so it is not recreated for the same booking and adapter
    private var lastBookingId: Int? = null
    private var lastBookingDamageManagementAdapter: DamageManagementAdapter? = null
    private var lastActivity: WeakReference<Activity>? = null
    private var lastHandler: WeakReference<DamageManagementHandler>? = null

    fun getHandler(activity: Activity?, booking: Booking?): DamageManagementHandler? {
        // A null activity or booking returns null and leaves the cache unchanged.
        if (activity == null) return null
        if (booking == null) return null
        // Hit needs the same activity, the same booking id and an equal adapter, since a handler
        // keeps the activity it was built with.
        if (activity === lastActivity?.get() &&
            booking.id == lastBookingId &&
            booking.damageManagementAdapter == lastBookingDamageManagementAdapter
        ) {
            // A cached null handler is not returned, so the lookup falls through and runs again.
            lastHandler?.get()?.let { return it }
        }
        lastActivity = WeakReference(activity)
        lastBookingId = booking.id
        lastBookingDamageManagementAdapter = booking.damageManagementAdapter
        // NONE and a missing adapter both give no handler.
        val handler = when (booking.damageManagementAdapter?.type) {
            null -> null
            EnumDamageManagementAdapterTypes.DAMAGE_PROTOCOL -> DamageProtocolHandler(activity, booking)
            EnumDamageManagementAdapterTypes.DAMAGE_LIST -> DamageListHandler(activity, booking)
            EnumDamageManagementAdapterTypes.EXTERNAL_WEBVIEW -> WebViewDamageHandler(activity, booking)
            EnumDamageManagementAdapterTypes.NONE -> null
        }
        lastHandler = handler?.let { WeakReference(it) }
        return handler
    }
}
