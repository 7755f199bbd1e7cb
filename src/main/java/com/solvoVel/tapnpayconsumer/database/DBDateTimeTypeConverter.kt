package com.solvoVel.tapnpayconsumer.database

import androidx.room.TypeConverter
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DBDateTimeTypeConverter {

    @TypeConverter
    fun timeToDate(value: String?): Date? {
        var date: Date? = null

        if (value != null) {
            // Text that does not match the pattern yields null rather than an exception.
            try {
                date =
                    synchronized(df) { df.parse(value) }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }

        return date
    }

    @TypeConverter
    fun dateToTime(value: Date?): String? {
        return if (value != null) {
            synchronized(df) { df.format(value) }
        } else {
            null
        }
    }

    companion object {
        /**
         * Both converters share this pattern, so stored text carries seconds at most; milliseconds
         * are dropped and no zone is kept. The formatter is not thread-safe, so each use locks it.
         */
        var df: DateFormat = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        )
    }

}
