/*
 * Shows the usage agreement in a WebView and lets the user accept or decline it. Accepting opens
 * RegisterActivity and finishes this screen, and declining only finishes it. initView loads the
 * page and wires both buttons before initWeb enables JavaScript and single-column layout. initWeb
 * also picks a default zoom from the screen density.
 */
package com.pelrorix.module_login

import android.os.Bundle
import android.util.DisplayMetrics
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.pelrorix.module_utils.base.BaseActivity

class AgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        initView()
        initWeb()
    }

    private fun initWeb(){
        var webView = findViewById<WebView>(R.id.web_agreement)
        var webSettings : WebSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
       var dm = DisplayMetrics();
       windowManager.defaultDisplay.getMetrics(dm)
       var mDensity = dm.densityDpi;
       // Only the high, medium and low densities set a zoom. For example, a 320 dpi screen matches
       // none of them and keeps the WebView's default zoom.
       when( mDensity){
           DisplayMetrics.DENSITY_HIGH ->{
               webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
           }
           DisplayMetrics.DENSITY_MEDIUM ->{
               webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
           }
           DisplayMetrics.DENSITY_LOW ->{
               webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
           }
       }

    }
    private fun initView() {
        var webView = findViewById<WebView>(R.id.web_agreement)
        webView.loadUrl("http://www.app-site.example:8080/pro/use.html");
        var agree = findViewById<TextView>(R.id.agree)
        // Finishing after starting RegisterActivity removes the agreement screen from the back
        // stack.
        agree.setOnClickListener {
            intent2Activity(RegisterActivity::class.java)
            finish()
        }
        var disAgree = findViewById<TextView>(R.id.dis_agree)
        disAgree.setOnClickListener {
            finish()
        }
    }

}
