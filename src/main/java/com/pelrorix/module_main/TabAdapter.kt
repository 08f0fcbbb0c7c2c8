/*
 * Serves pager pages from the list it is given, keeping that list rather than a copy, so the
 * list's size is the page count.
 */
package com.pelrorix.module_main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * DataListActivity 的两个分页：第 i 页就是 fragments[i]。
 */
class TabAdapter(fm: FragmentManager, private val fragments: MutableList<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
