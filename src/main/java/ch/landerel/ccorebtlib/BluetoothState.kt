package ch.landerel.ccorebtlib

/**
 * The Bluetooth state as the caller sees it.
 */
enum class BluetoothState {
    UNKNOWN,
    UNAVAILABLE,
    ACTIVE
}
