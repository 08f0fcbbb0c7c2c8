/*
 * Shows the first daily tutorial page with an image chosen from the stored TYPE value, and passes
 * touches on the page to a GestureDetector built with MyOnGestureListener. Its jump button posts a
 * FINISH GuideMsgEvent, which DailyGuideActivity handles by routing onward and closing.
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

class DailyGuideFragment : Fragment() {
    private var gesture: GestureDetector? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.daily_guide_fragment, container, false)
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
            view.findViewById<ImageView>(R.id.daily_guide_img).setImageResource(R.mipmap.daily1)
        } else {
            view.findViewById<ImageView>(R.id.daily_guide_img).setImageResource(R.mipmap.dailyguide1)
        }
        // gesture is assigned above, before this listener is attached, so it is set before any
        // touch arrives.
        view.setOnTouchListener { _: View?, motionEvent: MotionEvent -> gesture!!.onTouchEvent(motionEvent) }
        view.findViewById<ImageView>(R.id.daily_guide_jump1).setOnClickListener { EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.FINISH)) }
    }
}
