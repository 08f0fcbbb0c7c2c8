/*
 * Shows one web page chosen by the int extra "key": 1 loads the usage terms page, 2 loads the
 * privacy page, and 4 loads a URL passed in the "url" extra from a scan result. Each case also
 * sets a matching title. initView runs before initWebView, so loadUrl is called before JavaScript,
 * the single-column layout and the density-based zoom are set on the same WebView.
 */
package com.pelrorix.module_setting

import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.pelrorix.module_utils.base.BaseActivity

class UserUseClauseWebActivity : BaseActivity() {

    /**
     * Compared against the "key" extra; 1, 2 and 4 are the only values that load a page.
     */
    private val USE_ITEM =1
    private val SECRET_ITEM =2
    private val ZXING_RESULT_ACTIVITY =4
    /**
     * Used as the default when the extra is missing; 0 matches no branch.
     */
    private var ERR =0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_use_clause_web)
        initView()
        initWebView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.user_use_back).setOnClickListener { finish() }

        // A missing or unknown key loads nothing and leaves the title as the layout defines it.
        val key = intent.getIntExtra("key",ERR)

        if (key == USE_ITEM){
            findViewById<WebView>(R.id.user_web).loadUrl("http://www.vendor.example:8080/pro/use.html")
            findViewById<TextView>(R.id.user_use_title).text = getString(R.string.about_pelrorix_use_item)
        }else if (key == SECRET_ITEM){
            findViewById<WebView>(R.id.user_web).loadUrl("http://www.vendor.example:8080/pro/privacyTerms.html")
            findViewById<TextView>(R.id.user_use_title).text = getString(R.string.about_pelrorix_secret_item)
        }else if (key == ZXING_RESULT_ACTIVITY){
            val url = intent.getStringExtra("url")
            // A null url becomes "", whose parsed scheme is null, and a null scheme fails both
            // comparisons below.
            val scheme = Uri.parse(url ?: "").scheme
            if (url != null && (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true))) {
                findViewById<WebView>(R.id.user_web).loadUrl(url)
            }
            findViewById<TextView>(R.id.user_use_title).text = getString(R.string.about_scan_result)
        }

    }

    private fun initWebView() {
        val webSettings = findViewById<WebView>(R.id.user_web).settings
        //设置WebView属性,能够执行Javascript脚本
        webSettings.javaScriptEnabled = true
        //设置单列布局
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //按屏幕密度设置默认缩放
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Only exact matches with the LOW, MEDIUM and HIGH density constants change the zoom; any
        // other densityDpi, such as XHIGH, keeps the WebView's default zoom.
        val mDensity = metrics.densityDpi
        if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
        }else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
        }


    }

}
