/*
 * Defines one row of the fund-transfer history table that the DAO reads and writes. Every column
 * except the generated key is nullable.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * An id of 0 lets Room generate the key on insert. createDate is a Date, which Room can only store
 * through a type converter registered on the database.
 */
@Entity(tableName = "fund_transfer_table")
data class FundTransferHistory(
        @PrimaryKey(autoGenerate = true) val id: Int,
        @ColumnInfo(name = "account_number") val accountNumber: String?,
        @ColumnInfo(name = "account_name") val accountName: String?,
        @ColumnInfo(name = "fund_transfer_date") val fundTransferDate: String?,
        @ColumnInfo(name = "fund_transfer_time") val fundTransferTime: String?,
        @ColumnInfo(name = "amount") val amount: String?,
        @ColumnInfo(name = "account_card_pan") val accountCardPan: String?,
        @ColumnInfo(name = "product_item_id") val productItemId: String?,
        @ColumnInfo(name = "create_date")
        val createDate: Date?
)
