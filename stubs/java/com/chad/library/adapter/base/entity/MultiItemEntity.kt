// Replaces BaseRecyclerViewAdapterHelper's entity.MultiItemEntity (com.chad.library, JitPack only): an item that names its row type; Kotlin, as the app overrides it with a property
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
