/*
 * Room database holding the local gallery index in one entity table, reached through
 * localFileIndexDao. Dates are stored as epoch milliseconds through DateConverter. getInstance
 * builds one database and reuses it for every caller that passes the same application context.
 */
package com.pellarel.android.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.pellarel.android.persistence.entity.File
import java.util.Date

@Database(entities = [File::class], version = 1)
@TypeConverters(FileIndexDatabase.DateConverter::class)
abstract class FileIndexDatabase : RoomDatabase() {

    abstract fun localFileIndexDao(): LocalFileIndexDao

    class DateConverter {
        @TypeConverter
        fun toDate(time: Long) = Date(time)

        @TypeConverter
        fun toTime(date: Date) = date.time
    }

    companion object {
        private var instance: FileIndexDatabase? = null
        private var instanceContext: Context? = null

        /**
         * One database per application context: a new Application (as each Robolectric test has)
         * gets its own.
         */
        @Synchronized
        fun getInstance(context: Context): FileIndexDatabase {
            val appContext = context.applicationContext
            // A different application context replaces the cached instance with a new build over
            // the same "file_index" database.
            if (instance == null || instanceContext != appContext) {
                instance = Room.databaseBuilder(appContext, FileIndexDatabase::class.java, "file_index").build()
                instanceContext = appContext
            }
            return instance!!
        }
    }
}
