/*
 * Serves a fixed list of prebuilt views to a pager. Each view is added to the container when its
 * page is created and removed when it is destroyed, and the view is its own page key, so
 * isViewFromObject is an identity check. The no-argument constructor starts with an empty list,
 * which gives zero pages.
 */
package com.pelrorix.module_guide

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class ViewPagerAdapter(private var mPageViews: ArrayList<View>) : PagerAdapter() {

    constructor():this(ArrayList<View>()){

    }

    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        return view === obj
    }

    override fun getCount(): Int {
        return mPageViews.size
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        container!!.addView(mPageViews[position])
        return mPageViews[position]
    }

    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
        container!!.removeView(mPageViews[position])
    }
}
