/*
 * Room database holding the msgs table for Msg, reached through msgDao. getInstance builds it
 * lazily, once, in the file CarWork2.0.db, using the application context. It checks the field
 * again inside the lock so that two first callers cannot both build it.
 */
package com.fenviren.dj.dalvivo_check_control.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext

@Database(entities = [Msg::class], version = 1)
abstract class AppDatabase : RoomDatabase() {

    abstract fun msgDao(): MsgDao

    companion object {

        private var INSTANCE: AppDatabase? = null

        private val lock = Any()

        fun getInstance(): AppDatabase {
            if (INSTANCE == null) {
                synchronized(lock) {
                    if (INSTANCE == null) {
                        INSTANCE = Room.databaseBuilder(
                            applicationContext,
                            AppDatabase::class.java, "CarWork2.0.db")
                            .build()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
