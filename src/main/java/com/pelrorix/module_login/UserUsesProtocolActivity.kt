/*
 * Shows a fixed remote page in a WebView with JavaScript enabled and text reflowed into a single
 * column. Tapping the back image closes the screen.
 */
package com.pelrorix.module_login

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import com.pelrorix.module_utils.base.BaseActivity

/** 注册页的《用户使用协议》 */
class UserUsesProtocolActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_uses_protocol)
        findViewById<ImageView>(R.id.user_protocol_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.user_protocol_web)
        // Settings are applied before loadUrl so that the first load already uses them.
        webView.settings.javaScriptEnabled = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.loadUrl("http://www.vendor.example:8080/pro/use.html")
    }
}
