/*
 * Acts as a menu screen with a back button and three MultiplexItemView rows, each of which opens
 * its own data activity. The activity itself is the one click listener shared by all four views,
 * and it routes each click by view id.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.base.BaseActivity

class OptometryDataActivity : BaseActivity(), View.OnClickListener {
    /**
     * Only the four views registered in initView reach this listener, so v is never null here, and
     * any other id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.optometry_back -> finish()
            R.id.base_vision_data -> intent2Activity(BaseEyeDataActivity::class.java)
            R.id.inherent_cause -> intent2Activity(InherentActivity::class.java)
            R.id.profession_vision_data -> intent2Activity(ProfessionDataActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_optometry_data)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.optometry_back).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.base_vision_data).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.inherent_cause).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.profession_vision_data).setOnClickListener(this)
        // All three rows get the same txt_optical_green color on their left text, set in code
        // after the click listeners are attached.
        findViewById<MultiplexItemView>(R.id.base_vision_data).textViewLeft.setTextColor(resources.getColor(R.color.txt_optical_green))
        findViewById<MultiplexItemView>(R.id.inherent_cause).textViewLeft.setTextColor(resources.getColor(R.color.txt_optical_green))
        findViewById<MultiplexItemView>(R.id.profession_vision_data).textViewLeft.setTextColor(resources.getColor(R.color.txt_optical_green))
    }
}
