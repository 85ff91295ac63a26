/*
 * Sets up a two-tab rank screen (today and month) and loads paged rank lists for each tab. Both
 * loaders publish to one shared LiveData as TodayState, MonthState or ErrorState, so an observer
 * tells the results apart by type. Each tab keeps its own page counter, moved before each request
 * and stepped back when a load-more fails. initTabView wires the pager and tabs and is independent
 * of the loaders.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.rank.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.RankFragmentAdapter
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.TabItemInfo
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.model.RankBean
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.view.RankActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.view.RankMonthFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.view.RankTodayFragment

class RankViewModel : BaseViewModel() {
	/**
	 * Page counters for each tab; "refresh" resets a counter to 1, so they never drop below 1.
	 */
	private var mTodayPageNum = 1
	private var mMonthPageNum = 1
	
	fun initTabView(
			activity: RankActivity,
			tabLayout: TabLayout,
			viewPager: ViewPager
	) {
		val list = arrayListOf<TabItemInfo>()
		// A fragment instance is built here only to read its class for the tab info.
		list.add(TabItemInfo(RankTodayFragment().javaClass, R.string.rank_today, R.drawable.sel_rank_today_month_bg))
		list.add(TabItemInfo(RankMonthFragment().javaClass, R.string.rank_month, R.drawable.sel_rank_today_month_bg))
		val adapter = RankFragmentAdapter(activity, activity.supportFragmentManager, list)
		viewPager.offscreenPageLimit = 1
		viewPager.adapter = adapter
		tabLayout.setupWithViewPager(viewPager)
		
		// 取到positon的tab，操作自定义样式
		(0..(tabLayout.tabCount - 1)).forEach {
			val tabAt = tabLayout.getTabAt(it)
			tabAt?.customView = adapter.getTabView(it)
		}
		viewPager.setCurrentItem(0, true)
	}
	
	/**
	 * Shared by both tabs and by errors. The method carried in each state lets the screen tell a
	 * refresh from a load-more.
	 */
	private val _mRankState = MutableLiveData<State>()
	val mRankState: LiveData<State>
		get() = _mRankState
	
	fun getTodayRankList(method: String = "refresh") {
		if (method == "refresh") {
			mTodayPageNum = 1
		} else {
			// Any method other than "refresh" advances to the next page; the number is bumped
			// before the request, so a failed load steps it back and the next load requests
			// that page again.
			mTodayPageNum++
		}
		
		launchOnUITryCatch({
			mMainAPiService.getTodayRankList(mTodayPageNum)
		}, {
			if (it.code == ErrorStatus.SUCCESS) {
				_mRankState.value = TodayState(method, it.result)
			} else {
				// A refresh needs no rollback, because its counter is already 1.
				if (method != "refresh") mTodayPageNum--
				_mRankState.value = ErrorState(it.message ?: "", it.code ?: 0)
			}
		}, {
			// 这是请求接口返回，不是服务器返回，这里可处理网络异常
			if (method != "refresh") mTodayPageNum--
			val handException = ExceptionHandle.handleException(it)
			// Network and parsing failures arrive here rather than in the response branch above.
			_mRankState.value = ErrorState(handException)
		}, {
			// 结束
		}, true)
	}
	
	data class TodayState(val method: String, val rankBean: RankBean) : State()
	
	fun getMonthRankList(method: String = "refresh") {
		if (method == "refresh") {
			mMonthPageNum = 1
		} else {
			// Uses the same paging as the today list, but with its own counter. For example, a
			// load-more from page 1 requests page 2, and if that fails the counter returns to 1.
			mMonthPageNum++
		}
		
		launchOnUITryCatch({
			mMainAPiService.getMonthRankList(mMonthPageNum)
		}, {
			if (it.code == ErrorStatus.SUCCESS) {
				_mRankState.value = MonthState(method, it.result)
			} else {
				if (method != "refresh") mMonthPageNum--
				_mRankState.value = ErrorState(it.message ?: "", it.code ?: 0)
			}
		}, {
			// 这是请求接口返回，不是服务器返回，这里可处理网络异常
			if (method != "refresh") mMonthPageNum--
			val handException = ExceptionHandle.handleException(it)
			_mRankState.value = ErrorState(handException)
		}, {
			// 结束
		}, true)
	}
	
	data class MonthState(val method: String, val rankBean: RankBean) : State()
}
