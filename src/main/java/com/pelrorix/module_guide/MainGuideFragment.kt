/*
 * Shows the first page of the four-page guide; its root view feeds touches to a GestureDetector
 * with MyOnGestureListener, and its jump image posts FINISH to leave the guide.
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

class MainGuideFragment : Fragment() {

    private var gesture: GestureDetector? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        gesture = GestureDetector(activity, MyOnGestureListener())
        view!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // gesture is assigned in initView before this listener is attached, so it is
                // non-null when touches arrive.
                return gesture!!.onTouchEvent(event)
            }

        })
        view!!.findViewById<ImageView>(R.id.main_guide_jump)
            .setOnClickListener { EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.FINISH)) }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater!!.inflate(R.layout.main_guide_fragment, container, false)
    }
}
