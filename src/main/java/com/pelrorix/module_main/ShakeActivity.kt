/*
 * Shows today's reminder counts, which MainP1Activity stored in SPUtil, and lets the user switch
 * INTELLIGENT_SHAKE_STATE. With the switch on, the reading-distance count is NEAR_WORK_TRUE_COUNT;
 * with it off, it is NEAR_WORK_WARN_COUNT; either way, the total adds OVER_LOOK_WARN_COUNT. The
 * counts are read once when the screen opens.
 */
package com.pelrorix.module_main

import android.os.Bundle

import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.activity_shake.*

class ShakeActivity : BaseActivity() {
    private var totle_count: Int = 0
    private var near_count: Int = 0
    private var look_count: Int = 0
    private var true_near_count: Int = 0
    private var shack_state: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shake)
        intiView()
    }

    private fun intiView() {
        /*左上返回母页Acticity*/
        shake_back.setOnClickListener { finish() }
        near_count = SPUtil.get(this, "NEAR_WORK_WARN_COUNT", 0) as Int
        look_count = SPUtil.get(this, "OVER_LOOK_WARN_COUNT", 0) as Int
        true_near_count = SPUtil.get(this, "NEAR_WORK_TRUE_COUNT", 0) as Int
        shack_state = SPUtil.get(this, "INTELLIGENT_SHAKE_STATE", false) as Boolean
        if (shack_state) {
            //状态true开启
            toggle_count.setChecked(true)
            // With the switch on, a true near count of 3 and a look count of 2 give a total of 5;
            // with it off, a near count of 7 gives 9.
            totle_count = true_near_count + look_count
            shake_read_distance.SetItemBottomText(true_near_count.toString() + "次")
            img_shake.setImageResource(R.mipmap.bg_shake_on)
        } else {
            //状态false关闭
            toggle_count.setChecked(false)
            totle_count = near_count + look_count
            shake_read_distance.SetItemBottomText(near_count.toString() + "次")
            img_shake.setImageResource(R.mipmap.bg_shake_off)
        }
        shake_read_time.SetItemBottomText(look_count.toString() + "次")
        shake_tip_text.setText("今天云夹对您做了" + totle_count + "次提醒")
        // Each toggle persists the new state and recomputes the total from the cached counts
        // without reading SPUtil again.
        toggle_count.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                SPUtil.put(this, "INTELLIGENT_SHAKE_STATE", true)
                totle_count = true_near_count + look_count
                shake_read_distance.SetItemBottomText(true_near_count.toString() + "次")
                shake_tip_text.setText("今天云夹对您做了" + totle_count + "次提醒")
                img_shake.setImageResource(R.mipmap.bg_shake_on)
            } else {
                SPUtil.put(this, "INTELLIGENT_SHAKE_STATE", false)
                totle_count = near_count + look_count
                shake_read_distance.SetItemBottomText(near_count.toString() + "次")
                shake_tip_text.setText("今天云夹对您做了" + totle_count + "次提醒")
                img_shake.setImageResource(R.mipmap.bg_shake_off)
            }
        }
    }
}
