/*
 * Shows the second daily guide page: it picks one of two images by the stored TYPE value, turns
 * swipes and taps on its root view into guide events through MyOnGestureListener, and posts FINISH
 * when the skip image is clicked.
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

class DailyGuideFragmentTwo : Fragment() {

    private var gesture: GestureDetector? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        gesture = GestureDetector(activity, MyOnGestureListener())
        // Passes 2 as the last argument here, while MainGuideActivity passes 1 for the same key;
        // only a stored 1 picks daily2.
        val type = SPUtil.get(activity, "TYPE", 2) as Int

        if (type == 1) {
            view!!.findViewById<ImageView>(R.id.daily_guide_img2)
                .setImageResource(R.mipmap.daily2)
        } else {
            view!!.findViewById<ImageView>(R.id.daily_guide_img2).setImageResource(R.mipmap.dailyguide2)
        }
        // Returning the detector's result lets the root view consume the down event, so later
        // moves still reach the fling check.
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return gesture!!.onTouchEvent(event)
            }

        })
        view.findViewById<ImageView>(R.id.daily_guide_jump2)
            .setOnClickListener { EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.FINISH)) }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.daily_guide_fragment_two, container, false)
    }
}
