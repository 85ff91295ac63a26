package com.fenviren.dj.dalvivo_check_control.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.UUID

/**
 * Model class for a Msg.
 *
 * @param title           title of the message.
 * @param content         content of the message.
 * @param id              id of the message.
 */
@Entity(tableName = "msgs")
data class Msg(@ColumnInfo(name = "title") var title: String = "",
               @ColumnInfo(name = "content") var content: String = "",
               @ColumnInfo(name = "time") var time: String = "",
               @ColumnInfo(name = "info") var info: String = "",
               @PrimaryKey @ColumnInfo(name = "msgId") var id: String = UUID.randomUUID().toString()) {

    /**
     * Not a constructor parameter, so it stays out of equals, hashCode and toString, and a new Msg
     * always starts unread.
     */
    @ColumnInfo(name = "readed")
    var isReaded: Boolean = false

}
