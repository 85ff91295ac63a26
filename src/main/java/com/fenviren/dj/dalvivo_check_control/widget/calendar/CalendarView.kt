/*
 * A calendar widget that shows a scrolling grid of month headers and day cells and lets the user
 * pick a start and an end date. It inflates its layout, builds a CalendarAdapter over a 7-column
 * grid, and sends taps to clickCalendarItem, a small state machine kept in mStartDateBean and
 * mEndDateBean that also marks the cells in between. setSelectedDate resets the selection, reloads
 * data from CalendarHelper, and then either selects today or replays clicks on the given
 * "yyyy.MM.dd" strings. Callers register through getSelectStatus to learn whether a full range
 * exists.
 */
package com.fenviren.dj.dalvivo_check_control.widget.calendar

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CalendarAdapter
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.view_calendar_view.view.*

/**
 * Description:    日历控件
 */

class CalendarView : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    // Parses nothing; it formats each day's date so it can be compared with caller strings, and it
    // formats the getSelectedDate output. It is created on first use without synchronization.
    private val mDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    }

    private lateinit var mCalendarAdapter: CalendarAdapter

    // Both null means nothing is picked, and only a start means the widget is waiting for an end.
    // Both set means the range is complete; the end may be the same bean as the start, which gives
    // a one-day range.
    private var mStartDateBean: DateBean? = null
    private var mEndDateBean: DateBean? = null

    private var mSelectStatus: ((Boolean) -> Unit)? = null

    private fun init(ctx: Context) {
        addView(LayoutInflater.from(ctx).inflate(R.layout.view_calendar_view, this, false))
        initRecyclerView(ctx)
    }

    private fun initRecyclerView(ctx: Context) {
        mCalendarAdapter = CalendarAdapter(ctx, null)
        mCalendarAdapter.setSpanSizeLookup(object : BaseQuickAdapter.SpanSizeLookup() {
            // A month header spans all 7 columns, so each following day cell falls into its own
            // weekday column.
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, position: Int): Int =
                if (DateBean.item_type_month == mCalendarAdapter.data[position].itemType) {
                    7
                } else {
                    1
                }
        })
        recycler_view_date.layoutManager = GridLayoutManager(ctx, 7)
        recycler_view_date.adapter = mCalendarAdapter
        recycler_view_date.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The adapter position of the first visible child picks the item whose month text
                // labels the header.
                val mDateBean = mCalendarAdapter.data[recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))]
                tv_current_month.text = (mDateBean.getMonthStr())
            }
        })

        mCalendarAdapter.setOnItemClickListener { _, _, position ->
            if (position >= mCalendarAdapter.data.size) {
                return@setOnItemClickListener
            }
            val dateBean = mCalendarAdapter.data[position]
            clickCalendarItem(dateBean)
        }
    }

    private fun initCalendarData(startDate: String?) {
        val mDataList: MutableList<DateBean> = CalendarHelper.getCalendarData()
        mCalendarAdapter.replaceData(mDataList)
//        设置默认选中时间为今天
        if (null != startDate) {
            return
        }

        // Finds the day cell that is today, scrolls to it and clicks it, so today becomes the
        // start.
        val mDateBean = mDataList.asSequence()
                .filter { it.date != null && DateBean.item_type_day == it.itemDateType }
                .firstOrNull {
                    TimeUtils.isToday(it.date)
                }
        if (mDateBean != null) {
            recycler_view_date.scrollToPosition(mDataList.indexOf(mDateBean))
            clickCalendarItem(mDateBean)
        }

    }

    private fun clickCalendarItem(dateBean: DateBean) {
        // Taps on month headers and on day cells with an empty day change nothing and fire no
        // callback.
        if (DateBean.item_type_month == dateBean.itemDateType || dateBean.day.isNullOrEmpty()) {
            return
        }

        when {

            mStartDateBean == null -> {
//                开始
                mStartDateBean = dateBean
                dateBean.itemState = (DateBean.ITEM_STATE_BEGIN_DATE)
            }

            mEndDateBean == null -> {

                when {
                    //                    点击同一天
                    mStartDateBean == dateBean -> {
                        mEndDateBean = dateBean
                        mEndDateBean?.itemState = (DateBean.ITEM_STATE_COMMON_DATE)
                        setState()
                    }

                    //                    结束日期在开始之前
                    dateBean.date!!.time < mStartDateBean!!.date!!.time -> {
                        mStartDateBean?.itemState = (DateBean.ITEM_STATE_NORMAL)
                        mStartDateBean = dateBean
                        mStartDateBean?.itemState = (DateBean.ITEM_STATE_BEGIN_DATE)
                    }


                    else -> {
                        mEndDateBean = dateBean
                        mEndDateBean?.itemState = (DateBean.ITEM_STATE_END_DATE)
                        setState()
                    }

                }

            }

            else -> {

                // A third tap starts over. clearState runs first because it needs both beans to
                // find the marked span; then both ends are reset, and the tapped day becomes the
                // new start.
                clearState()

                mStartDateBean?.itemState = (DateBean.ITEM_STATE_NORMAL)
                mStartDateBean = null

                mEndDateBean?.itemState = (DateBean.ITEM_STATE_NORMAL)
                mEndDateBean = null

                mStartDateBean = dateBean
                dateBean.itemState = (DateBean.ITEM_STATE_BEGIN_DATE)


            }

        }

        // The callback gets true only when an end is set.
        mCalendarAdapter.notifyDataSetChanged()
        mSelectStatus?.invoke(mEndDateBean != null)
    }

    private fun setState() {
        val startDateBean = mStartDateBean
        val endDateBean = mEndDateBean
        if (endDateBean == null || startDateBean == null) {
            return
        }
        val list = mCalendarAdapter.data
        val startPosition = list.indexOf(startDateBean)
        val endPosition = list.indexOf(endDateBean)
        // Positions strictly between the ends are marked. For example, a start at 10 and an end at
        // 14 marks 11, 12 and 13, skipping cells with an empty day.
        for (item in startPosition + 1 until endPosition) {
            val data = list[item]
            if (!TextUtils.isEmpty(data.day)) {
                data.itemState = (DateBean.ITEM_STATE_SELECTED)
            }
        }

    }

    private fun clearState() {
        val startDateBean = mStartDateBean
        val endDateBean = mEndDateBean
        if (endDateBean == null || startDateBean == null) {
            return
        }
        val list = mCalendarAdapter.data
        val startPosition = list.indexOf(startDateBean)
        val endPosition = list.indexOf(endDateBean)
        // Resets every item between the ends, including cells with an empty day.
        for (item: Int in startPosition + 1 until endPosition) {
            val data = list[item]
            data.itemState = (DateBean.ITEM_STATE_NORMAL)
        }

    }


    private fun selectEndDate(dataList: List<DateBean>, endDate: String) {
        val dateBean = dataList.asSequence().filter { it.date != null && DateBean.item_type_day == it.itemDateType }
                .firstOrNull {
                    // The click acts as a normal tap, so it sets the end only when a start is
                    // already set and the date is not earlier than the start. A string that
                    // matches no day does nothing.
                    mDateFormat.format(it.date) == endDate
                }

        if (dateBean != null) {
            clickCalendarItem(dateBean)
        }
    }

    private fun selectStartDate(dataList: List<DateBean>, startDate: String) {
        val startDateBean = dataList
                .asSequence()
                .filter { it.date != null && DateBean.item_type_day == it.itemDateType }
                .firstOrNull {
                    mDateFormat.format(it.date) == startDate
                } ?: return

        // Scrolls the start into view, then taps it so it becomes the start.
        recycler_view_date.scrollToPosition(dataList.indexOf(startDateBean))
        clickCalendarItem(startDateBean)
    }

    fun getSelectStatus(selectStatus: (Boolean) -> Unit) {
        // Despite its name, this registers the callback that clickCalendarItem invokes after each
        // change.
        this.mSelectStatus = selectStatus
    }

    fun getSelectedDate(): Pair<String, String> {
        // A missing date gives an empty string.
        val startTime = if (mStartDateBean?.date != null) mDateFormat.format(mStartDateBean?.date) else ""
        val endTime = if (mEndDateBean?.date != null) mDateFormat.format(mEndDateBean?.date) else ""
        return Pair(startTime, endTime)
    }

    fun setSelectedDate(startDate: String?, endDate: String?) {

//        clear
        mEndDateBean = null
        // The references are cleared before the reload, so the first replayed click becomes the
        // start.
        mStartDateBean = null

//        默认选中当天
        initCalendarData(startDate)

        // Dates are replayed only when both are given; a start alone selects nothing.
        if (startDate == null || endDate == null) {
            return
        }

        val dateList = mCalendarAdapter.data

//        选择开始时间
        selectStartDate(dateList, startDate)

//        选择结束时间
        selectEndDate(dateList, endDate)


    }

}
