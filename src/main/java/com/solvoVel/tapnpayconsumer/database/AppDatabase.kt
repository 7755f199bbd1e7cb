/*
 * Defines the Room database that keeps fund transfer and top-up history in one SQLite file,
 * storing dates as text through DBDateTimeTypeConverter. Callers get the single shared instance
 * from getDatabase and reach each table through its DAO.
 */
package com.solvoVel.tapnpayconsumer.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.dao.FundTransferDao
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.dao.TopupHistoryDao
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory
import kotlinx.coroutines.CoroutineScope

/**
 * Schema version 1 with two entity tables; exportSchema false stops Room writing schema JSON at
 * build time.
 */
@Database(entities = [FundTransferHistory::class, TopupHistory::class], version = 1, exportSchema = false)
@TypeConverters(DBDateTimeTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun fundTransferDao(): FundTransferDao
    abstract fun topupHistoryDao(): TopupHistoryDao


    companion object {
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) { }
        }

        /**
         * Volatile, so a reference written inside the synchronized block is seen by threads
         * reading without the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context is used so the shared database holds no reference to a
                // caller's short-lived activity.
                val instance = Room.databaseBuilder(context.applicationContext,
                    AppDatabase::class.java, "tapnpay_app_database")
                    .addMigrations(MIGRATION_1_2)
                    .build()
                INSTANCE = instance
                instance
            }

        }

    }
}
