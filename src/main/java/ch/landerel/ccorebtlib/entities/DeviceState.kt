package ch.landerel.ccorebtlib.entities

/**
 * The state of the car's box, as far as the login is concerned.
 */
data class DeviceState(val authState: Car.AuthState)
