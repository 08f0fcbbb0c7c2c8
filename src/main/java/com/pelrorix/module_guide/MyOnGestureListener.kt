/*
 * Turns gestures into guide events posted on EventBus, which MainGuideActivity handles on the main
 * thread.
 */
package com.pelrorix.module_guide

import android.view.GestureDetector
import android.view.MotionEvent

import org.greenrobot.eventbus.EventBus

class MyOnGestureListener :GestureDetector.SimpleOnGestureListener() {

    /**
     * Returning true claims the gesture so the detector goes on to report flings and taps.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        val flag:Boolean
        // Needs over 120 px of horizontal travel and over 200 px/s speed: dragging left from x 500
        // to 350 at 800 px/s posts NEXT.
        if (e1!!.x - e2!!.x > 120 && Math.abs(velocityX) > 200 ) {
            EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.NEXT))
            flag = true
        } else if (e2.x - e1.x > 120 && Math.abs(velocityX) > 200 ) {
            EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.BACK))
            flag = true
        } else {
            flag = false
        }
        return flag
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.NEXT))
        return true
    }
}
