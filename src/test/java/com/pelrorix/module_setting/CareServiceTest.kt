/*
 * Drives the QR scanner screen under Robolectric by handing decoded text straight to its ZBarView.
 * A camera is registered and the first dialog's positive button pressed. A scan that is not a web
 * link must then toast the barcode error and leave the screen open. An https link must start the
 * in-app web screen with that url and finish the scanner. With no camera registered, the screen
 * toasts the missing-permission text and finishes at once.
 */
package com.pelrorix.module_setting

import android.hardware.Camera
import android.support.v7.app.AlertDialog
import cn.bingoogolapple.qrcode.zbar.ZBarView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CareServiceTest {

    @Test
    fun scannedWebUrlOpens_nonUrlIsRefused() {
        // Registers camera 0 so the screen finds one; the second test leaves it out.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val care = Robolectric.buildActivity(CareServiceActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val zbar = care.findViewById<ZBarView>(R.id.zbarview)

        zbar.handleCode("扫码文字")
        // Drains the main looper so that work the scan posted has run before the toast is read.
        ShadowLooper.idleMainLooper()
        assertEquals(care.getString(R.string.scan_barcode_err), ShadowToast.getTextOfLatestToast())
        assertFalse(care.isFinishing)

        zbar.handleCode("https://care.example/page?id=1")
        ShadowLooper.idleMainLooper()
        val web = shadowOf(care).nextStartedActivity
        assertEquals(UserUseClauseWebActivity::class.java.name, web.component!!.className)
        assertEquals("https://care.example/page?id=1", web.getStringExtra("url"))
        assertTrue(care.isFinishing)
    }

    @Test
    fun withoutCamera_theScannerCloses() {
        val care = Robolectric.buildActivity(CareServiceActivity::class.java).setup().get()
        assertEquals(care.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast())
        assertTrue(care.isFinishing)
    }
}
