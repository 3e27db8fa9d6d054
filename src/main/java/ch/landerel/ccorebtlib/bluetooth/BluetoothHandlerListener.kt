package ch.landerel.ccorebtlib.bluetooth

/**
 * Receives the adapter state from the BluetoothHandler. The handler assigns the receiver key on
 * registration.
 */
interface BluetoothHandlerListener {
    var bluetoothHandlerReceiverKey: Int
    fun bluetoothDidUpdateState(state: BluetoothHandler.State)
}
