package de.torralix.fleetbutler.di

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ActivityContext

import de.torralix.fleetbutler.data.ErrorsHandler

@Module
@InstallIn(ActivityComponent::class)
// dependencies of a single screen
object ErrorsHandlerModule {

    /**
     * The activity context is used because the handler shows dialogs and starts screens. Unscoped,
     * so every injection site gets its own handler.
     */
    @Provides
    fun provideErrorsHandler(@ActivityContext context: Context): ErrorsHandler {
        return ErrorsHandler(context)
    }
}
