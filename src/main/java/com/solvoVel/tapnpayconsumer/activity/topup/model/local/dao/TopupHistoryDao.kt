/*
 * Room queries over the top-up history table: inserts overwrite rows that clash on id, reads
 * return one row for a number or a live list of recent numbers, and deletes trim or clear the
 * table.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.model.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory

@Dao
interface TopupHistoryDao {
    /**
     * With REPLACE, an insert whose id already exists overwrites that row, while id 0 lets Room
     * generate a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(topupHistory: TopupHistory)

    @Query("SELECT * FROM TopupHistory where phoneNumber= :phoneNumber limit 0, 1")
    fun getPhoneNumberData(phoneNumber:String):TopupHistory

    /**
     * SQLite returns an arbitrary row per grouped phone number, and the LiveData re-emits whenever
     * the table changes.
     */
    @get:Query("SELECT * FROM TopupHistory group by phoneNumber order by id desc limit 0, 6")
    val allPhoneNumberData: LiveData<List<TopupHistory>>

    // Keeps only the rows of the six most recent phone numbers
    @Query("DELETE FROM TopupHistory WHERE id not in (SELECT id FROM TopupHistory GROUP BY phoneNumber ORDER BY id DESC LIMIT 0 , 6)")
    suspend fun deleteExtraRow()

    @Query("DELETE FROM TopupHistory")
    suspend fun deleteAll()
}
