/*
 * Room queries over the msgs table; lists come newest first by the time column, which holds text
 * and so compares as strings.
 */
package com.fenviren.dj.dalvivo_check_control.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface MsgDao {

    @Query("SELECT * FROM msgs ORDER BY time DESC")
    fun getAllMsgs(): List<Msg>

    /**
     * Pages are 1-based with 20 rows each: pageNum 1 gives offset 0, and pageNum 3 skips 40 rows
     * and returns rows 41 to 60.
     */
    @Query("SELECT * FROM msgs ORDER BY time DESC LIMIT 20 OFFSET (:pageNum - 1) * 20")
    fun getMsgs(pageNum: Int): List<Msg>

    /**
     * A row with the same msgId is replaced rather than causing a conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMsg(msg: Msg): Long

    @Query("UPDATE msgs SET readed = :readed WHERE msgId = :msgId")
    fun updateReaded(msgId: String, readed: Boolean = true)

    @Query("DELETE FROM msgs")
    fun deleteMsgs()

    @Query("SELECT count(*) FROM msgs")
    fun getMsgsCount(): Int

    @Query("SELECT count(*) FROM msgs WHERE readed = :readed")
    fun getUnReadedMsgsCount(readed: Boolean = false): Int
}
