/*
 * Shows one guide page from its layout and hands every touch on it to a GestureDetector driven by
 * MyOnGestureListener. The listener is wired in onViewCreated, after onCreateView has returned the
 * view that view!! reads.
 */
package com.pelrorix.module_guide

import android.app.Fragment
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

class BleGuideFourFragment : Fragment() {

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
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot stays false because the fragment manager adds the returned view to the
        // container itself.
        return inflater!!.inflate(R.layout.ble_guide_fragment_four, container, false)
    }
}
