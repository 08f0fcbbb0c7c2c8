/*
 * Scans a code with the camera and opens the scanned web address. A non-cancelable dialog explains
 * scanning, and results are discarded until its confirm button sets canScan. An accepted result
 * must be a web URL that begins with "http". It goes to UserUseClauseWebActivity with key 4 and
 * the url, and this screen closes. The camera's lifetime follows onResume, onPause and onDestroy.
 */
package com.pelrorix.module_setting

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.util.Patterns
import android.widget.ImageView
import android.widget.Toast
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.pelrorix.module_utils.base.BaseActivity

class CareServiceActivity : BaseActivity() {
    /**
     * Stays false until the dialog's confirm button is pressed. The dialog cannot be cancelled, so
     * confirming is the only way to set it.
     */
    private var canScan: Boolean = false
    /**
     * Sent as the "key" extra with the scanned url; AboutPelrorixActivity sends 1 and 2 under the
     * same key.
     */
    private val ZXING_RESULT_ACTIVITY = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_care_service)

        AlertDialog.Builder(this)
            .setMessage(getString(R.string.scan_barcode_context))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.sure)) { _, _ ->
                canScan = true
            }.show()

        findViewById<ImageView>(R.id.scan_back).setOnClickListener {
            finish()
        }


        try {
            findViewById<ZBarView>(R.id.zbarview).setDelegate(object : QRCodeView.Delegate {
                // A result is accepted only if it matches Patterns.WEB_URL and also starts with
                // "http". For example, a bare domain without a scheme passes the pattern but is
                // rejected by the prefix check.
                override fun onScanQRCodeSuccess(result: String) {

                    Log.e("scan zxing", result)
                    if (canScan) {

                        if (Patterns.WEB_URL.matcher(result).matches()) {
                            if (result.startsWith("http")) {
                                var intent = Intent(this@CareServiceActivity, UserUseClauseWebActivity::class.java)
                                intent.putExtra("key", ZXING_RESULT_ACTIVITY)
                                intent.putExtra("url", result)
                                startActivity(intent)
                                // Finishing after starting the web page keeps the scanner from
                                // reappearing when the user navigates back.
                                finish()
                            } else {
                                Toast.makeText(this@CareServiceActivity, getString(R.string.scan_barcode_err), Toast.LENGTH_LONG).show()
                                // Every branch that does not navigate calls startSpot, so
                                // recognition continues after a rejected or early result.
                                findViewById<ZBarView>(R.id.zbarview).startSpot()
                            }
                        } else {
                            Toast.makeText(this@CareServiceActivity, getString(R.string.scan_barcode_err), Toast.LENGTH_LONG).show()
                            findViewById<ZBarView>(R.id.zbarview).startSpot()
                        }

                    } else {
                        findViewById<ZBarView>(R.id.zbarview).startSpot()
                    }

                }

                // A camera open failure ends the screen with the no_permission toast.
                override fun onScanQRCodeOpenCameraError() {
                    Toast.makeText(this@CareServiceActivity, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                    finish()
                }
            })
        } catch (e: Exception) {
        }

    }


    /**
     * Camera and recognition start on every resume and stop in onPause, so they run only while the
     * screen is in the foreground. Any exception here closes the activity.
     */
    override fun onResume() {
        super.onResume()
        try {
            findViewById<ZBarView>(R.id.zbarview).startCamera()
            findViewById<ZBarView>(R.id.zbarview).startSpot()
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onPause() {
        try {
            // The camera is released before super.onPause, which keeps it from staying held while
            // another screen is in front.
            findViewById<ZBarView>(R.id.zbarview).stopCamera()
            findViewById<ZBarView>(R.id.zbarview).stopSpot()
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onDestroy() {
        try {
            // The scanner view's own cleanup runs before the activity's super.onDestroy.
            findViewById<ZBarView>(R.id.zbarview).onDestroy()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

}
