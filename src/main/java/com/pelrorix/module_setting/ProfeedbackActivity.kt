/*
 * Shows the activity_profeedback layout, and the only action wired up is that tapping the feedback
 * image closes the screen.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.pelrorix.module_utils.base.BaseActivity

class ProfeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profeedback)
        // The image with id feedback works as the back control: finish() returns to the previous
        // screen.
        findViewById<ImageView>(R.id.feedback).setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                finish()
            }

        })
    }
}
