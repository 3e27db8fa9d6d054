package de.torralix.fleetbutler.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import de.torralix.fleetbutler.data.ErrorsHandlerSource
import de.torralix.fleetbutler.data.remote.RemoteResource

import kotlin.jvm.internal.FunctionAdapter

private class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Equality and hash follow the wrapped function, so two adapters around the same lambda
     * compare equal.
     */
    override fun equals(other: Any?): Boolean  {
        return other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}

/**
 * Calls action with every value the LiveData takes while this owner is at least started.
 */
@Suppress("UNCHECKED_CAST")
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, action: (t: T) -> Unit) {
    liveData.observe(this, ObserverFunctionAdapter { action(it as T) })
}

/**
 * Like observe(liveData, action), and a Failure that carries an error is also handed to
 * errorsHandler, after action has seen it.
 */
@Suppress("UNCHECKED_CAST")
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, action: (t: T) -> Unit, errorsHandler: ErrorsHandlerSource) {
    liveData.observe(this, ObserverFunctionAdapter {
        action(it as T)
        (it as? RemoteResource.Failure<*>)?.remoteError?.let { remoteError ->
            errorsHandler.handleRemoteError(remoteError)
        }
    })
}

/**
 * The form with the owner as the first argument.
 */
@JvmName("observeWithOwner")
fun <T> observe(lifecycleOwner: LifecycleOwner, liveData: LiveData<T>, action: (t: T) -> Unit) {
    lifecycleOwner.observe(liveData, action)
}
