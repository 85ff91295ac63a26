/*
 * Picks either a month, using year and month wheels, or a day range, using CalendarView, and
 * passes the result to callback when the done button is pressed. The rg_date_option group swaps
 * which picker is visible and decides whether done is enabled, while the calendar's status
 * callback enables it once a range is complete. Month mode yields a start such as "N.03" with an
 * empty end, and range mode yields the calendar's pair. setSelectedDate restores an earlier choice
 * into the matching mode.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.RadioGroup
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.widget.calendar.CalendarView
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog
import com.fenviren.dj.dalvivo_check_control.widget.loopview.LoopView

class DateDialog(context: Context, val callback: (startDate: String, endDate: String) -> Unit) : BaseBottomSheetDialog(context, 0) {

  init {
    initDialog()
  }

  override fun initDialog() {
    super.initDialog()
  }

  override fun initView() {
    val view = layoutInflater.inflate(R.layout.dialog_date, null)
    setContentView(view)
    initData()
    findViewById<CalendarView>(R.id.calendar_view).getSelectStatus { selected ->
      // 方式2 设置结束日期后按钮可按下
      findViewById<AppCompatButton>(R.id.btn_done).apply {
        isEnabled = selected
        setText(if(selected) R.string.dialog_sure else R.string.date_choose_end_date)
      }
    }
  }

  fun initData() {
    initMonthData()
  }

  override fun initListener() {
    findViewById<AppCompatImageView>(R.id.iv_close).clickWithTrigger { dismiss() }
    findViewById<RadioGroup>(R.id.rg_date_option).setOnCheckedChangeListener { group, checkedId ->
      findViewById<AppCompatButton>(R.id.btn_done).apply {
        // Month mode always allows done because both wheels always have an item selected; range
        // mode allows it only when the calendar already holds an end date.
        isEnabled = if (checkedId == R.id.rb_month) {
          this@DateDialog.findViewById<LinearLayoutCompat>(R.id.ll_month).visibility = View.VISIBLE
          this@DateDialog.findViewById<CalendarView>(R.id.calendar_view).visibility = View.GONE
          setText(R.string.dialog_sure)
          true
        } else {
          this@DateDialog.findViewById<LinearLayoutCompat>(R.id.ll_month).visibility = View.GONE
          this@DateDialog.findViewById<CalendarView>(R.id.calendar_view).visibility = View.VISIBLE
          // 方式2 选中开始日期后需选择结束日期才可点击按钮
          val selected = mCalendarDate.second.isNotEmpty()
          setText(if (selected) R.string.dialog_sure else R.string.date_choose_end_date)
          selected
        }
      }
    }
    findViewById<AppCompatButton>(R.id.btn_done).clickWithTrigger {
      // A year item "N年" becomes "N." and a month item "3月" becomes "3", which is padded to "03",
      // giving the start "N.03" and an empty end date.
      val (startDate, endDate) = if (findViewById<AppCompatRadioButton>(R.id.rb_month).isChecked) {
        val startDate = mYearList[findViewById<LoopView>(R.id.loop_view_year).selectedItem]
          .replace("年", ".")
        val monthDayStr = mMonthList[findViewById<LoopView>(R.id.loop_view_month).selectedItem]
          .replace("月", "")
        val endDate = if (monthDayStr.length == 1) "0$monthDayStr" else monthDayStr
        startDate + endDate to ""
      } else {
        mCalendarDate
      }
      callback(startDate, endDate)
      dismiss()
    }
  }

  /**
   * Rebuilt on each access: index 0 is last year and index 1 is this year, so only those two years
   * can be picked or restored.
   */
  private val mYearList
    get() = mutableListOf<String>().apply {
      add("${TimeUtils.currentYear - 1}年")
      add("${TimeUtils.currentYear}年")
    }

  private val mMonthList get() =
    context.resources.getStringArray(R.array.date_month).toMutableList()

  private fun initMonthData() {
    findViewById<LoopView>(R.id.loop_view_year).setItems(mYearList)
    findViewById<LoopView>(R.id.loop_view_month).setItems(mMonthList)
  }

  /**
   * Takes a "year.month" string; without a dot the destructuring throws, and a year outside
   * mYearList gives position -1.
   */
  private fun setLoopViewDate(date: String) {
    val (year, month) = date.split(".")
    val yearPosition = mYearList.indexOf("${year}年")
    findViewById<LoopView>(R.id.loop_view_year).setCurrentPosition(yearPosition)
    var monthStr = month
    // A leading zero is dropped so that "05" matches "5月", while "10" and "12" are left unchanged.
    if (monthStr.startsWith("0")) {
      monthStr = monthStr.replace("0", "")
    }
    val monthPosition = mMonthList.indexOf("${monthStr}月")
    findViewById<LoopView>(R.id.loop_view_month).setCurrentPosition(monthPosition)
  }

  /**
   * 日历当前选择的日期 第一个参数是开始日期，第二个参数是结束日期。
   * 未选择结束日期时第二个参数是空字符串
   */
  private val mCalendarDate get() = findViewById<CalendarView>(R.id.calendar_view).getSelectedDate()

  fun setSelectedDate(startDate: String?, endDate: String?) {
    // An empty end date means a month was chosen, so the calendar is cleared and the wheels move
    // to startDate, or to the current year-month if startDate is null. Otherwise the calendar gets
    // the range and the wheels reset to the current year-month.
    val date: String = if (endDate.isNullOrEmpty()) {
      findViewById<CalendarView>(R.id.calendar_view).setSelectedDate(null, null)
      // Changing these buttons fires the rg_date_option listener, which switches the visible
      // picker.
      findViewById<AppCompatRadioButton>(R.id.rb_month).isChecked = true
      findViewById<AppCompatRadioButton>(R.id.rb_day).isChecked = false
      findViewById<AppCompatButton>(R.id.btn_done).isEnabled = true
      startDate ?: TimeUtils.currentYM
    } else {
      findViewById<CalendarView>(R.id.calendar_view).setSelectedDate(startDate, endDate)
      findViewById<AppCompatRadioButton>(R.id.rb_month).isChecked = false
      findViewById<AppCompatRadioButton>(R.id.rb_day).isChecked = true
      TimeUtils.currentYM
    }
    setLoopViewDate(date)
  }

}
