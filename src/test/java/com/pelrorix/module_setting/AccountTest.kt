package com.pelrorix.module_setting

import android.os.Looper
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.StandInClip
import com.pelrorix.module_login.LoginActivity
import com.pelrorix.module_network.TestServer
import com.pelrorix.module_setting.Accounts.view
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.stub.server.Server
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: Server
    private lateinit var clip: StandInClip
    /**
     * A getter, so each use asks Robolectric for the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestServer.start()
        Accounts.logIn(server)
        clip = StandInClip(2, "C0:11:22:33:44:55").connectService()
        assertTrue(clip.connected())
    }

    @After
    fun tearDown() {
        clip.close()
        server.stop()
    }

    @Test
    fun logout_disconnectsTheClip_andLandsOnLogin() {
        val safe = Robolectric.buildActivity(AccountSafeActivity::class.java).setup().get()
        assertEquals(Accounts.PHONE, safe.findViewById<TextView>(R.id.tv_right).text.toString())

        safe.findViewById<TextView>(R.id.exit_account).performClick()
        assertFalse(clip.connected())
        assertEquals("", SPUtil.get(app, "USERNAME", "x"))
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("logout", login.getStringExtra("key"))
    }

    @Test
    fun switchDevice_unbinds_andGoesToTheRebindGuide() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(TestServer.idleUntil { SPUtil.get(app, "AVATAR", "x") == "" })   // a profile with no avatar yet
        setting.findViewById<MultiplexItemView>(R.id.switch_setting).performClick()
        Accounts.dialog().view<TextView>(R.id.utils_dialog_positive).performClick()
        assertTrue(TestServer.idleUntil { !clip.connected() })
        // Looks for a logged PUT on the account's path ending in fw that returned 0, the server's
        // record of the unbind.
        assertTrue(server.logLines().any { it.contains("PUT /user/${Accounts.PHONE}/fw -> 0") })
        assertEquals("", SPUtil.get(app, "ADDRESS", "x"))

        // Advances the main looper by a second so that navigation the screen posted with a delay
        // runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // If routeOf finds a route, the started activity must be its class. If it gives null, an
        // ARouter log line naming the path is accepted instead.
        val route = ARouter.getInstance().routeOf("/guide/reBindBle")
        if (route != null) assertEquals(route.name, shadowOf(app).nextStartedActivity.component!!.className)
        else assertTrue(ShadowLog.getLogsForTag("ARouter").any { it.msg.contains("path = [/guide/reBindBle]") })
    }
}
