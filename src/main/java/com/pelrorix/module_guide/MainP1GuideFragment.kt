/*
 * Shows the first page of the five-page guide, used when TYPE is not 2; swipes and taps on the
 * root view become NEXT or BACK events, and the guide1_jump image ends the guide with FINISH.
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

class MainP1GuideFragment : Fragment() {

    private var gesture: GestureDetector? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Taps on the root view post NEXT through onSingleTapUp, and horizontal flings post NEXT
        // or BACK.
        gesture = GestureDetector(activity, MyOnGestureListener())
        view!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return gesture!!.onTouchEvent(event)
            }

        })
        view!!.findViewById<ImageView>(R.id.guide1_jump)
            .setOnClickListener { EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.FINISH)) }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.main_p1_guide_fragment, container, false)
    }
}
