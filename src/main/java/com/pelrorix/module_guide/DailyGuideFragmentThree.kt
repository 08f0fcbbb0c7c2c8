/*
 * Shows the third and last daily tutorial page. Its image depends on TYPE: 1 picks daily3, and any
 * other value, including the default 2, picks dailyguide3. Touches go to a GestureDetector using
 * MyOnGestureListener, and the finish button posts a FINISH GuideMsgEvent, which
 * DailyGuideActivity handles.
 */
package com.pelrorix.module_guide

import android.app.Fragment
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelrorix.module_utils.utils.SPUtil

import org.greenrobot.eventbus.EventBus

class DailyGuideFragmentThree : Fragment() {
    private var gesture: GestureDetector? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.daily_guide_fragment_three, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs from onViewCreated so that view already refers to the inflated layout.
        initView()
    }

    private fun initView() {
        gesture = GestureDetector(activity, MyOnGestureListener())
        val type = SPUtil.get(activity, "TYPE", 2) as Int
        if (type == 1) {
            view.findViewById<ImageView>(R.id.daily_guide_img3).setImageResource(R.mipmap.daily3)
        } else {
            view.findViewById<ImageView>(R.id.daily_guide_img3).setImageResource(R.mipmap.dailyguide3)
        }
        // The listener returns the detector's result, which decides whether the page consumes the
        // touch.
        view.setOnTouchListener { _: View?, motionEvent: MotionEvent -> gesture!!.onTouchEvent(motionEvent) }
        view.findViewById<ImageView>(R.id.daily_guide_finish).setOnClickListener { EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.FINISH)) }
    }
}
