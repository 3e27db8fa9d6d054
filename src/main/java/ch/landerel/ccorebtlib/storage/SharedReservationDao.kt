package ch.landerel.ccorebtlib.storage

/**
 * The reservation DAO of the library's database; the service creates the database on start.
 */
internal fun reservationDao(): ReservationDao =
    checkNotNull(DatabaseHandler.shared) { "The library service has not created its database yet." }.database.reservationDao()
