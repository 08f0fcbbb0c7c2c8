package com.pelrorix.module_setting

import android.os.Bundle
import android.widget.ImageView

import com.pelrorix.module_utils.base.BaseActivity

/**
 * 常见问题: a plain page of questions and answers, opened from PersonSettingActivity.
 */
class CommonProblemActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_problem)
        findViewById<ImageView>(R.id.common_problem_back).setOnClickListener { finish() }
    }
}
