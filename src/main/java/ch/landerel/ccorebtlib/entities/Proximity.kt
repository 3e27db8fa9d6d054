package ch.landerel.ccorebtlib.entities

/**
 * How near a car is, derived from its signal strength.
 */
enum class Proximity {
    immediate,
    near,
    far,
    unknown
}
