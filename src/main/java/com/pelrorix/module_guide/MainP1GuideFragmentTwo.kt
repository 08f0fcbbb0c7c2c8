/*
 * Shows one guide page from its layout, hands every touch on it to a GestureDetector driven by
 * MyOnGestureListener, and lets one image post a finish event. Both listeners are set in
 * onViewCreated, after onCreateView has produced the view they attach to.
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

import org.greenrobot.eventbus.EventBus

class MainP1GuideFragmentTwo : Fragment() {

    private var gesture: GestureDetector? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        gesture = GestureDetector(activity, MyOnGestureListener())
        view!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return gesture!!.onTouchEvent(event)
            }

        })
        // The tap only posts a FINISH GuideMsgEvent on the default EventBus; what happens next is
        // decided by its subscribers, not by this fragment.
        view!!.findViewById<ImageView>(R.id.guide2_jump)
            .setOnClickListener { EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.FINISH)) }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.main_p1_guide_fragment_two, container, false)
    }
}
