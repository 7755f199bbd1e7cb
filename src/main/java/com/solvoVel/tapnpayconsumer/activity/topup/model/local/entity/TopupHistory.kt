package com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

/**
 * Every field except the generated id is nullable, and createDate needs a Room type converter to
 * be stored.
 */
@Entity
data class TopupHistory (
    @PrimaryKey (autoGenerate = true)
    val id: Int,
    val phoneNumber: String?,
    val operatorName:String?,
    val connectionType:String?,
    val amount:String?,
    val topupDate:String?,
    val topUpTime:String?,
    val shortCode:String?,
    val productCode:String?,
    val createDate :Date?
): Serializable {
}
