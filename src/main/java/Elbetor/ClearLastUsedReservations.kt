package Elbetor

import ch.landerel.ccorebtlib.storage.DatabaseHandler

// Marks every stored reservation except the given one as not last used.
suspend fun DatabaseHandler.clearLastUsedReservations(identifier: Int): Unit? =
    Apfel.reservationDao().queryReservations(identifier)?.forEach {
        // The given reservation keeps its flag; a null query result updates nothing and returns
        // null.
        if (it.identifier != identifier) {
            it.lastUsed = false
            Apfel.reservationDao().updateReservation(it)
        }
    }
