/*
 * Supplies one fragment page and one custom tab view per TabItemInfo, in list order. Each page's
 * fragment class and each tab's title and icon come from the entry at the same index, so getItem,
 * getCount and getTabView all rely on one shared list.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.TabItemInfo

/**
 * 排名fragment 列表适配器
 *
 * */
class RankFragmentAdapter(val context: Context, fm: FragmentManager?, private val tabItemInfoList: List<TabItemInfo>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {

        // Creates a new instance of the fragment class by reflection. The class needs an
        // accessible no-argument constructor, and the result must be a Fragment or the cast
        // throws.
        return tabItemInfoList[position].fragmentClass.newInstance() as Fragment
    }

    override fun getCount(): Int = tabItemInfoList.size


    fun getTabView(position: Int): View {

        val tabItemInfo = tabItemInfoList[position]
        // The view is inflated with a null parent, so the root layout parameters from the XML are
        // not applied until the view is attached.
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_rank_tab_item, null)
        view.findViewById<TextView>(R.id.tv_tab_item_title).setText(tabItemInfo.nameResource)
        view.findViewById<ImageView>(R.id.iv_tab_item).setImageResource(tabItemInfo.iconResource)
        view.tag = view
        return view
    }
}
