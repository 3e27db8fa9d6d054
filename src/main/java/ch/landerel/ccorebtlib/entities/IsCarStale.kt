package ch.landerel.ccorebtlib.entities

import java.util.Date

// True when the car has a last-seen time older than three seconds.
object IsCarStale : (Car) -> Boolean {
    override fun invoke(car: Car): Boolean {
        // No last-seen time means not stale; exactly 3000 ms old is not stale either.
        return (car.lastSeen?.time ?: return false) + 3000 < Date().time
    }
}
