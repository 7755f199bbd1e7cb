/*
 * Room data access for the fund-transfer history table. Inserts replace a row on key conflict, and
 * reads come either as an observable list or as a single row looked up by card PAN. One delete
 * trims the table down to the four rows with the highest ids.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory

@Dao
interface FundTransferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(fundTransferHistory: FundTransferHistory)

    @Query("DELETE FROM fund_transfer_table")
    suspend fun deleteAll()

    @Query("SELECT * FROM fund_transfer_table")
    fun getAllAccountData(): LiveData<List<FundTransferHistory>>

    /**
     * Looks up a row by the account_card_pan column rather than account_number, and returns null
     * when no row has that PAN.
     */
    @Query("SELECT * FROM fund_transfer_table WHERE account_card_pan=:accountNumber")
    fun getAccountData(accountNumber: String): FundTransferHistory?

    @Query("DELETE FROM fund_transfer_table WHERE id NOT IN (SELECT id FROM fund_transfer_table ORDER BY id DESC LIMIT 4)")
    suspend fun deleteExtraRow()
}
