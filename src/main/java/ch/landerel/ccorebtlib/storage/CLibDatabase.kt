package ch.landerel.ccorebtlib.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import ch.landerel.ccorebtlib.storage.entities.DateConverter
import ch.landerel.ccorebtlib.storage.entities.ReservationEntity
import ch.landerel.ccorebtlib.storage.entities.ServiceJobEntity

/**
 * No annotation processor runs in this build: CLibDatabase_Impl and the DAO implementations are
 * written by hand in the form Room 2.5.0 generates.
 */
@Database(entities = [ReservationEntity::class, ServiceJobEntity::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class)
internal abstract class CLibDatabase : RoomDatabase() {
    abstract fun reservationDao(): ReservationDao
    abstract fun serviceJobDao(): ServiceJobDao
}
