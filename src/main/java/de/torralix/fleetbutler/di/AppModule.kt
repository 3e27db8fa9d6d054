/*
 * Supplies the app-wide dependencies to Dagger/Hilt: each provider builds one data-layer object
 * from the application context, plus the coroutine context. @Singleton means each is created once,
 * and that same instance is handed to every injection point.
 */
package de.torralix.fleetbutler.di

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore
import de.torralix.fleetbutler.data.HelpersProvider
import de.torralix.fleetbutler.data.ResourceProvider
import de.torralix.fleetbutler.data.local.LocalData
import de.torralix.fleetbutler.data.remote.RemoteData

import javax.inject.Singleton

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

@Module
// dependencies of the entire application
class AppModule {

    @Provides
    @Singleton
    fun provideRemoteRepository(@ApplicationContext context: Context): RemoteData {
        // Uses the application context rather than an Activity, so this long-lived singleton holds
        // no screen that could be destroyed.
        return RemoteData(context)
    }

    @Provides
    @Singleton
    fun provideCoroutineContext(): CoroutineContext {
        // Code that injects a bare CoroutineContext gets the IO dispatcher, so its work runs off
        // the main thread.
        return Dispatchers.IO
    }

    @Provides
    @Singleton
    fun provideResourceProvider(@ApplicationContext context: Context): ResourceProvider {
        return ResourceProvider(context)
    }

    @Provides
    @Singleton
    fun provideLocalRepository(@ApplicationContext context: Context): LocalData {
        return LocalData(context)
    }
    @Provides
    @Singleton
    fun provideHelpersProvider(@ApplicationContext context: Context): HelpersProvider {
        return HelpersProvider(context)
    }
    @Provides
    @Singleton
    fun provideAppSettingsDataPreferenceStore(@ApplicationContext context: Context): AppSettingsDataPreferenceStore {
        return AppSettingsDataPreferenceStore(context)
    }

}
