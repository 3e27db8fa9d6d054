package ch.landerel.ccorebtlib.entities

/**
 * The PIN of the fuel card in the car.
 */
data class FuelCardPin(val pin: Int) {
    /**
     * Four digits, with leading zeros.
     */
    override fun toString(): String = String.format("%04d", pin)
}
