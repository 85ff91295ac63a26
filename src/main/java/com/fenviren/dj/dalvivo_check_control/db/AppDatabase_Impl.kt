/*
 * Keeps push messages in one SQLite table, msgs, with one row per msgId, and answers MsgDao's
 * reads and writes with plain SQL over it. The open helper creates the table at version 1, and the
 * DAO takes the writable database from openHelper on each call. Cursors and statements are closed
 * after use, and rows become Msg objects with readed stored as 0 or 1.
 */
package com.fenviren.dj.dalvivo_check_control.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database class Room generates for AppDatabase; Room.databaseBuilder(...).build() finds it by
 * the name AppDatabase_Impl. It holds the msgs table of Msg and runs the SQL of MsgDao's annotations.
 */
class AppDatabase_Impl : AppDatabase() {

    private val mMsgDao = MsgDao_Impl()

    override fun msgDao(): MsgDao = mMsgDao

    override fun createOpenHelper(context: Context, name: String): SQLiteOpenHelper =
        object : SQLiteOpenHelper(context, name, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // Every column is NOT NULL and msgId is the key, so insertMsg with an id already
                // stored overwrites that row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `msgs` (`title` TEXT NOT NULL, `content` TEXT NOT NULL, " +
                        "`time` TEXT NOT NULL, `info` TEXT NOT NULL, `msgId` TEXT NOT NULL, " +
                        "`readed` INTEGER NOT NULL, PRIMARY KEY(`msgId`))")
            }

            // Version 1 is the only schema, so there is nothing to migrate.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }

    private inner class MsgDao_Impl : MsgDao {

        private val db: SQLiteDatabase get() = openHelper.writableDatabase

        override fun getAllMsgs(): List<Msg> =
            db.rawQuery("SELECT * FROM msgs ORDER BY time DESC", null).toMsgs()

        /**
         * Pages count from 1 and hold 20 rows: pageNum 3 gives OFFSET (3 - 1) * 20 = 40, which is
         * rows 41 to 60 in time order. The number is bound as text, and SQLite converts it in the
         * arithmetic.
         */
        override fun getMsgs(pageNum: Int): List<Msg> =
            db.rawQuery("SELECT * FROM msgs ORDER BY time DESC LIMIT 20 OFFSET (? - 1) * 20",
                arrayOf(pageNum.toString())).toMsgs()

        /**
         * A repeated msgId replaces the whole row, readed included. The call returns the new
         * rowid, or -1 on failure.
         */
        override fun insertMsg(msg: Msg): Long =
            db.compileStatement("INSERT OR REPLACE INTO `msgs` (`title`,`content`,`time`,`info`,`msgId`,`readed`) " +
                    "VALUES (?,?,?,?,?,?)").use {
                it.bindString(1, msg.title)
                it.bindString(2, msg.content)
                it.bindString(3, msg.time)
                it.bindString(4, msg.info)
                it.bindString(5, msg.id)
                it.bindLong(6, if (msg.isReaded) 1 else 0)
                it.executeInsert()
            }

        override fun updateReaded(msgId: String, readed: Boolean) {
            // Android binds the Boolean as 1 or 0, the same way insertMsg stores it; an unknown
            // msgId changes no row.
            db.execSQL("UPDATE msgs SET readed = ? WHERE msgId = ?", arrayOf<Any>(readed, msgId))
        }

        override fun deleteMsgs() {
            db.execSQL("DELETE FROM msgs")
        }

        override fun getMsgsCount(): Int =
            db.compileStatement("SELECT count(*) FROM msgs").use { it.simpleQueryForLong().toInt() }

        /**
         * Counts the rows whose readed equals the argument, so passing false gives the unread
         * count.
         */
        override fun getUnReadedMsgsCount(readed: Boolean): Int =
            db.compileStatement("SELECT count(*) FROM msgs WHERE readed = ?").use {
                it.bindLong(1, if (readed) 1 else 0)
                it.simpleQueryForLong().toInt()
            }

        /**
         * Column indexes are looked up once by name, so the column order of SELECT * does not
         * matter; use closes the cursor even if a row fails to map.
         */
        private fun Cursor.toMsgs(): List<Msg> = use {
            val title = getColumnIndexOrThrow("title")
            val content = getColumnIndexOrThrow("content")
            val time = getColumnIndexOrThrow("time")
            val info = getColumnIndexOrThrow("info")
            val msgId = getColumnIndexOrThrow("msgId")
            val readed = getColumnIndexOrThrow("readed")
            val msgs = ArrayList<Msg>(count)
            while (moveToNext()) {
                msgs.add(Msg(getString(title), getString(content), getString(time), getString(info), getString(msgId))
                    .apply { isReaded = getInt(readed) != 0 })
            }
            msgs
        }
    }
}
