package ch.landerel.ccorebtlib.storage

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.room.Room

import ch.landerel.ccorebtlib.storage.entities.ReservationEntity
import ch.landerel.ccorebtlib.storage.entities.ServiceJobEntity

import java.util.Date

/**
 * Keeps the reservations and service jobs of the user in the library's Room database and tells the
 * receivers, on the main thread, when they change.
 */
class DatabaseHandler(context: Context) {
    internal val database: CLibDatabase = Room.databaseBuilder(context.applicationContext, CLibDatabase::class.java, DATABASE_NAME)
        .allowMainThreadQueries()
        .build()

    var reservationChangeReceiver: (() -> Unit)? = null
    var serviceJobChangeReceiver: (() -> Unit)? = null

    init {
        shared = this
    }

    /**
     * The reservations that have not ended yet.
     */
    internal fun activeReservations(): List<ReservationEntity> {
        val now = Date()
        return database.reservationDao().allReservations().filter { it.endDate?.after(now) ?: true }
    }

    internal fun serviceJobs(): List<ServiceJobEntity> = database.serviceJobDao().allServiceJobs()

    /**
     * Replaces the stored reservations with the server's; the last used flag is kept.
     */
    internal fun storeReservations(reservations: List<ReservationEntity>) {
        val dao = database.reservationDao()
        database.runInTransaction {
            val lastUsed = dao.allReservations().filter { it.lastUsed }.map { it.identifier }.toSet()
            dao.deleteAll()
            dao.insertReservations(reservations.map { it.copy(lastUsed = it.identifier in lastUsed) })
        }
        notifyReservationsChanged()
    }

    internal fun storeServiceJobs(serviceJobs: List<ServiceJobEntity>) {
        val dao = database.serviceJobDao()
        database.runInTransaction {
            dao.deleteAll()
            dao.insertServiceJobs(serviceJobs)
        }
        notifyServiceJobsChanged()
    }

    internal fun removeReservation(identifier: Int) {
        database.reservationDao().deleteReservation(identifier)
        notifyReservationsChanged()
    }

    /**
     * Flags the reservation the user has just logged in with.
     */
    internal fun markLastUsed(identifier: Int) {
        val dao = database.reservationDao()
        dao.reservation(identifier)?.let {
            it.lastUsed = true
            dao.updateReservation(it)
        }
    }

    internal fun lastUsedReservation(): Int? =
        database.reservationDao().allReservations().firstOrNull { it.lastUsed }?.identifier

    internal fun clear() {
        database.reservationDao().deleteAll()
        database.serviceJobDao().deleteAll()
        notifyReservationsChanged()
        notifyServiceJobsChanged()
    }

    private fun notifyReservationsChanged() {
        Handler(Looper.getMainLooper()).post { reservationChangeReceiver?.invoke() }
    }

    private fun notifyServiceJobsChanged() {
        Handler(Looper.getMainLooper()).post { serviceJobChangeReceiver?.invoke() }
    }

    companion object {
        private const val DATABASE_NAME = "ccorebtlib.db"

        /**
         * The handler created last, for the package level DAO accessors.
         */
        @Volatile
        internal var shared: DatabaseHandler? = null
    }
}
