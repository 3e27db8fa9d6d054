/*
 * Dagger module that builds each of the three damage handlers from an Activity and a Booking taken
 * from the graph. No provider has a scope, so every injection creates a new handler.
 */
package de.torralix.fleetbutler.damage

import android.app.Activity
import dagger.Module
import dagger.Provides
import de.torralix.fleetbutler_sdk.models.Booking

@Module
object DamageManagementModule {

    @Provides
    fun provideDamageProtocolHandler(
        activity: Activity,
        booking: Booking
    ): DamageProtocolHandler {
        return DamageProtocolHandler(activity, booking)
    }

    @Provides
    fun provideDamageListHandler(
        activity: Activity,
        booking: Booking
    ): DamageListHandler {
        return DamageListHandler(activity, booking)
    }

    @Provides
    fun provideWebViewDamageHandler(
        activity: Activity,
        booking: Booking
    ): WebViewDamageHandler {
        return WebViewDamageHandler(activity, booking)
    }
}
