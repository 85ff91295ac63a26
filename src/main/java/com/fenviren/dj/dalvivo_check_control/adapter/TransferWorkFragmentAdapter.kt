/*
 * Supplies a ViewPager's pages from mTabItemInfoList. Each page's fragment is created from its
 * tab's class, and its title comes from the tab's name string resource. setTabItemInfoList
 * replaces the list and addTabItemInfo inserts into it; both call notifyDataSetChanged so the
 * pager rereads the count, ids and positions.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.fenviren.dj.dalvivo_check_control.bean.TabItemInfo

import java.util.ArrayList

class TransferWorkFragmentAdapter(val context: Context, fm: FragmentManager?, private val tabItemInfoList: List<TabItemInfo>) :
        FragmentPagerAdapter(fm) {

    /**
     * Starts empty, so the pager shows no pages until setTabItemInfoList is called. After that it
     * holds the caller's list itself.
     */
    private var mTabItemInfoList:MutableList<TabItemInfo> =ArrayList()

    fun setTabItemInfoList(tabItemInfoList: MutableList<TabItemInfo>) {
        mTabItemInfoList = tabItemInfoList
        notifyDataSetChanged()
    }

    fun addTabItemInfo(tabItemInfo: TabItemInfo) {
        if (!tabItemInfoList.contains(tabItemInfo)) {
            // Inserts at index 1, right after the first tab. At least one tab must already be in
            // the list.
            mTabItemInfoList.add(1,tabItemInfo)
            notifyDataSetChanged()
        }
    }

    override fun getItem(position: Int): Fragment {
        // The pager calls this only when it has no stored fragment for this position's item id.
        // The class needs a public no-argument constructor.
        return mTabItemInfoList[position].fragmentClass.newInstance()
    }

    /** A page keeps its fragment by its tab, not its position, so a tab inserted before it gets a page of its own. */
    override fun getItemId(position: Int) = mTabItemInfoList[position].nameResource.toLong()

    /**
     * A fragment is found by its class, so its page moves to wherever a tab with that class now
     * sits. A result of -1 equals PagerAdapter.POSITION_UNCHANGED.
     */
    override fun getItemPosition(`object`: Any) = mTabItemInfoList.indexOfFirst { it.fragmentClass == `object`.javaClass }

    override fun getCount(): Int {
        return mTabItemInfoList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(mTabItemInfoList[position].nameResource)
    }
}
