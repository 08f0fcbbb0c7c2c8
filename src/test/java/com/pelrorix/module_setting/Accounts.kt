package com.pelrorix.module_setting

import android.app.Dialog
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.pelrorix.module_network.TestServer
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.stub.server.Server
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** For the setting tests: an account registered and logged in on the backend stand-in, kept in SP as the login screen does. */
object Accounts {
    const val PHONE = "13900000009"

    fun logIn(server: Server) {
        val token = TestServer.account(server, PHONE)
        SPUtil.put(RuntimeEnvironment.getApplication(), "USERNAME", PHONE)
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", token)
    }

    /** Idles until the latest toast reads [text]. */
    fun toasted(text: String) = TestServer.idleUntil { ShadowToast.getTextOfLatestToast() == text }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun <T : View> Dialog.view(id: Int): T = findViewById(id)

    fun Dialog.click(text: String) = findText(window!!.decorView, text)!!.performClick()

    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
