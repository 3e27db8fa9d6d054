/*
 * Declares the Room queries on the reservations table: reads ordered by start date or filtered by
 * identifier, a replacing bulk insert, an update by primary key, and deletes of one row or all
 * rows.
 */
package ch.landerel.ccorebtlib.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ch.landerel.ccorebtlib.storage.entities.ReservationEntity

@Dao
internal interface ReservationDao {
    /**
     * SQLite sorts NULL before other values in ascending order, so reservations without a start
     * date come first.
     */
    @Query("SELECT * FROM reservations ORDER BY startDate")
    fun allReservations(): List<ReservationEntity>

    /**
     * Every stored reservation except the given one.
     */
    @Query("SELECT * FROM reservations WHERE identifier != :exceptIdentifier")
    fun queryReservations(exceptIdentifier: Int): List<ReservationEntity>?

    @Query("SELECT * FROM reservations WHERE identifier = :identifier")
    fun reservation(identifier: Int): ReservationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReservations(reservations: List<ReservationEntity>)

    @Update
    fun updateReservation(reservation: ReservationEntity)

    @Query("DELETE FROM reservations WHERE identifier = :identifier")
    fun deleteReservation(identifier: Int)

    @Query("DELETE FROM reservations")
    fun deleteAll()
}
