package ch.landerel.ccorebtlib.storage

// Marks every stored reservation except the given one as not last used.
suspend fun DatabaseHandler.clearLastUsedReservations(identifier: Int): Unit? =
    reservationDao().queryReservations(identifier)?.forEach {
        // The given reservation keeps its flag; a null query result updates nothing and returns
        // null.
        if (it.identifier != identifier) {
            it.lastUsed = false
            reservationDao().updateReservation(it)
        }
    }
