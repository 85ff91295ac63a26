/*
 * Holds one page of note records with paging counters (total, pages, size, number, last-page
 * flag), each record a nested NoteInfo.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model

data class CarNoteBean(
    var total: Int,
    var pages: Int,
    var pageSize: Int,
    var pageNum: Int,
    var lastPage: Boolean,
    var list: List<NoteInfo>,
){
    /**
     * One note tied to a car, with creator and creation time kept as strings.
     */
    data class NoteInfo(
        var id: Int,
        var carId: String,
        var plateNum: String,
        var notes: String,
        var createUser: String,
        var createUserName: String,
        var createTime: String,
        var createTimeDesc: String,
    )
}
