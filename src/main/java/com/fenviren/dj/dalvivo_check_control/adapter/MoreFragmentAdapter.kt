/*
 * Pages a ViewPager over a list of TabItemInfo. Each page's fragment is created from its stored
 * class, and a matching custom tab view is built with its title and icon.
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

class MoreFragmentAdapter(val context: Context, fm: FragmentManager?, private val tabItemInfoList: List<TabItemInfo> ) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
       // The fragment is created by reflection, so the class needs a public no-argument
       // constructor, and the cast throws if the class is not a support Fragment.
       // FragmentPagerAdapter calls this only when no fragment is stored yet for the position.
       return tabItemInfoList[position].fragmentClass.newInstance() as Fragment
    }
    override fun getCount(): Int {
       return tabItemInfoList.size
    }
    fun getTabView(position: Int): View {
        val tabItemInfo = tabItemInfoList[position]
        // The view is inflated with a null parent, so layout params declared on the layout's root
        // are not applied.
        val tabItemView = LayoutInflater.from(context).inflate(R.layout.layout_top_tab_item, null)
        tabItemView.findViewById<TextView>(R.id.tv_tab_item_title).setText(tabItemInfo.nameResource)
        tabItemView.findViewById<ImageView>(R.id.iv_tab_item).setImageResource(tabItemInfo.iconResource)
        tabItemView.tag = tabItemView
        return tabItemView
    }
}
