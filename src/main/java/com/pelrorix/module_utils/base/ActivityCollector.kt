/*
 * Keeps a process-wide list of activities that callers add and remove, and finishAll finishes each
 * listed one except keep and those already finishing.
 */
package com.pelrorix.module_utils.base

import android.app.Activity

/**
 * 记录所有打开的界面,用于退出程序或清空其它界面。
 */
object ActivityCollector {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** 关闭所有界面;给出 keep 时保留它(清空它之外的界面) */
    fun finishAll(keep: Activity? = null) {
        // Iterates over a copy, so a finish that leads to removeActivity cannot change the list
        // during the loop.
        for (activity in ArrayList(activities)) {
            if (activity !== keep && !activity.isFinishing) {
                activity.finish()
            }
        }
    }
}
