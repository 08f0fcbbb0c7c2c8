package com.pelrorix.module_setting

import android.app.Dialog
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.LoginBean
import com.pelrorix.module_network.Bean.UserPostBean
import com.pelrorix.module_network.Dao.UserPostDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.TestServer
import com.pelrorix.module_network.TestServer.answer
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.stub.server.Server
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** For the setting tests: an account registered and logged in on the backend stand-in, kept in SP as the login screen does. */
object Accounts {
    const val PHONE = "13900000009"

    fun logIn(server: Server) {
        val md5 = "e10adc3949ba59abbe56e057f20f883e"
        answer<GetCodeBean> { NetworkMethods.CodeGet(PHONE, 0, it) }
        answer<UserPostBean> { NetworkMethods.UserPost(UserPostDao(TestServer.code(server, PHONE, 0), PHONE, md5), it) }
        val token = answer<LoginBean> { NetworkMethods.doLogin(PHONE, md5, "rom", "35", "android", it) }.data.token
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
