/*
 * Holds one page of rank entries and a lastPage flag; each nested entry has a name, count,
 * nullable gridName and me flag.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.rank.model

data class RankBean(
		var lastPage: Boolean,
		var list: MutableList<RankInfoBean>?
) {
	data class RankInfoBean(
			var name: String,
			var count: Int,
			var gridName: String?,
			var me: Boolean
	)
}
