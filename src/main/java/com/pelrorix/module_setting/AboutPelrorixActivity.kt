/*
 * Shows an about screen. initWidget fills the version row, wires three rows to this activity's
 * onClick and makes the back icon finish. onClick opens UserUseClauseWebActivity with a "key"
 * extra of 1 for the item row or 2 for the secret row, or opens ProfeedbackActivity through
 * intent2Activity.
 */
package com.pelrorix.module_setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.UpdateAppUtils

class AboutPelrorixActivity : BaseActivity(), View.OnClickListener {

    /**
     * Handles the three items registered in initWidget; any other id falls through and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.pelrorix_info_item -> {
                var intent = Intent(this, UserUseClauseWebActivity::class.java)
                intent.putExtra("key", USE_ITEM)
                startActivity(intent)
            }
            R.id.pelrorix_info_secret -> {
                var intent = Intent(this, UserUseClauseWebActivity::class.java)
                intent.putExtra("key", SECRET_ITEM)
                startActivity(intent)
            }
            R.id.pelrorix_info_feedback -> { intent2Activity(ProfeedbackActivity::class.java) }
        }
    }

    companion object {
        /**
         * Values sent as the "key" extra to UserUseClauseWebActivity; CareServiceActivity sends 4
         * to the same activity under the same key.
         */
        private var USE_ITEM = 1
        private var SECRET_ITEM = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_pelrorix)
        // initWidget must run after setContentView, because its findViewById calls need the
        // inflated layout.
        initWidget()
    }

    private fun initWidget() {
        //隐藏前进箭头
        findViewById<MultiplexItemView>(R.id.cloulip_info_version).textViewRight.setTextColor(resources.getColor(R.color.Black_Default))
        findViewById<MultiplexItemView>(R.id.cloulip_info_version).imgRight.visibility = View.GONE
        // The row reads "Pelrorix " followed by whatever UpdateAppUtils.getAppVersionName returns
        // for this context.
        findViewById<MultiplexItemView>(R.id.cloulip_info_version).textViewRight.text = "Pelrorix " + UpdateAppUtils.getAppVersionName(this)
        findViewById<MultiplexItemView>(R.id.pelrorix_info_feedback).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.pelrorix_info_item).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.pelrorix_info_secret).setOnClickListener(this)
        // Only the back icon uses a lambda; the three rows share the activity-level onClick.
        findViewById<ImageView>(R.id.about_pelrorix_back).setOnClickListener { finish() }
    }
}
