/*
 * Shows a two-tab ranking screen. The view model builds the tabs and pager in initTabView. The
 * activity records page-start and page-end events and an event for each tab selection. It observes
 * mRankState only for loading, loaded and error states, so no list data passes through this class.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.rank.view

import android.arch.lifecycle.Observer
import android.support.v4.view.ViewPager
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.viewmodel.RankViewModel
import android.view.View
import kotlinx.android.synthetic.main.activity_rank.*

/**
 * FileName: RankActivity
 * Profile: 排行榜
 */
class RankActivity : BaseMVVMActivity<RankViewModel>() {

	override fun onResume() {
		super.onResume()
		// Paired with the page-end call in onPause using the same label, so each visible period is
		// opened and closed under one name.
		setUMPageStart("排行榜")
	}

	override fun onPause() {
		super.onPause()
		setUMPageEnd("排行榜")
	}

	override fun providerVMClass() = RankViewModel::class.java

	override fun getLayoutId(): Int = R.layout.activity_rank

	override fun initView() {
		super.initView()
		initStatusBar(android.R.color.white)
	}

	override fun initData() {
		super.initData()
		tv_title.text = getString(R.string.rank)
		tv_transfer.visibility = View.GONE
		initTabView()
	}

	override fun startObserve() {
		super.startObserve()
		mViewModel?.mRankState?.observe(this, Observer {
			when (it) {
				is LoadingState -> showLoading(getString(it.resId))
				is LoadedState -> dismissLoading()
				is ErrorState -> toast(it.errorMsg)
			}
		})
	}

    // Does nothing, so no request starts from this activity.
    override fun loadData() {
    }

	private fun initTabView() {
		mViewModel?.initTabView(this, tab_layout, view_pager)
		// Logged once at setup because ViewPager does not call onPageSelected for the page shown
		// first.
		setUMEvent("排行榜", "今日巅峰列表", "点击")
		view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {
			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			}

			override fun onPageSelected(position: Int) {
				// Only positions 0 and 1 produce an event; any other page is not logged.
				when (position) {
					0 -> setUMEvent("排行榜", "今日巅峰列表", "点击")
					1 -> setUMEvent("排行榜", "本月巅峰列表", "点击")
				}
			}

		})
	}

}
