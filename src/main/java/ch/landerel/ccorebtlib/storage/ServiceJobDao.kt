/*
 * Room DAO for the service_jobs table: reads every row, inserts a list that overwrites rows with
 * the same primary key, and deletes all rows.
 */
package ch.landerel.ccorebtlib.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import ch.landerel.ccorebtlib.storage.entities.ServiceJobEntity

@Dao
internal interface ServiceJobDao {
    @Query("SELECT * FROM service_jobs")
    fun allServiceJobs(): List<ServiceJobEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertServiceJobs(serviceJobs: List<ServiceJobEntity>)

    @Query("DELETE FROM service_jobs")
    fun deleteAll()
}
