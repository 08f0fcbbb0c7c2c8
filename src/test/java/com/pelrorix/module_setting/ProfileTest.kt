package com.pelrorix.module_setting

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import com.pelrorix.module_network.Bean.AvatarPostBean
import com.pelrorix.module_network.Bean.BaseInfoPutBean
import com.pelrorix.module_network.Dao.BaseInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.TestServer
import com.pelrorix.module_network.TestServer.answer
import com.pelrorix.module_setting.Accounts.click
import com.pelrorix.module_setting.Accounts.dialog
import com.pelrorix.module_setting.Accounts.view
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.CustomizeView.wheelview.WheelView
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.stub.server.Server
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var server: Server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestServer.start()
        Accounts.logIn(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Rewrites the same path on every call, so each caller gets a freshly written copy of the PNG.
     */
    private fun png(): File = File(app.cacheDir, "a.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun settings_showTheAccountsNameAndAvatar() {
        // Uploads the PNG as the multipart field file; the url in the upload answer becomes the
        // profile's avatar.
        val part = MultipartBody.Part.createFormData("file", "small.png", RequestBody.create(MediaType.parse("image/*"), png()))
        val profile = BaseInfoPutDao().apply {
            name = "小明"; avatar = answer<AvatarPostBean> { NetworkMethods.AvatarPost(part, it) }.data.avatar
            birthday = "2010-05-06"; city = "A B C"; sex = 1
        }
        // Saves the profile on the server under the account's phone with the token logIn stored.
        // This happens before settings opens, so the screen's load sees it.
        answer<BaseInfoPutBean> { NetworkMethods.BaseInfoPut(Accounts.PHONE, SPUtil.get(app, "TOKEN", "") as String, profile, it) }

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val img = setting.findViewById<CircleImageView>(R.id.user_img)
        // The avatar is fetched asynchronously, and only a BitmapDrawable in the view shows that
        // the fetch finished.
        assertTrue(TestServer.idleUntil { img.drawable is BitmapDrawable })
        assertEquals("小明", setting.findViewById<TextView>(R.id.user_name).text.toString())
        // The seeded sex of 1 must have been copied into SP by the settings load.
        assertEquals(1, SPUtil.get(app, "SEX", 0))
    }

    @Test
    fun settings_anAvatarThatFailsToLoad_crashesNothing() {
        var crash: Throwable? = null
        // The previous default handler is kept and put back in finally, so this test's catcher
        // never stays on for later tests.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        try {
            // A path under the server's files that the test never uploaded, so the image load
            // cannot succeed.
            val profile = BaseInfoPutDao().apply { name = "小明"; avatar = server.url() + "files/gone.png" }
            answer<BaseInfoPutBean> { NetworkMethods.BaseInfoPut(Accounts.PHONE, SPUtil.get(app, "TOKEN", "") as String, profile, it) }
            val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            assertTrue(TestServer.idleUntil { setting.findViewById<TextView>(R.id.user_name).text == "小明" })
            // Gives the failing load up to 300 rounds of looper drain plus a 10 ms sleep, about 3
            // s, and skips the remaining rounds once a crash is caught.
            repeat(300) { if (crash == null) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
            assertNull(crash)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    /**
     * The right-hand text of a settings row, where its current value is shown.
     */
    private fun right(a: Activity, id: Int) = a.findViewById<MultiplexItemView>(id).textViewRight.text.toString()

    @Test
    fun profile_eachFieldChangedIsSent_andShownAgainOnReopening() {
        val person = Robolectric.buildActivity(PersonSettingActivity::class.java).setup().get()
        val saved = app.getString(R.string.save_success)

        person.findViewById<MultiplexItemView>(R.id.person_setting_name).performClick()
        // Typed with surrounding spaces; the reopened screen must show 小红, so the saved name has
        // them trimmed.
        dialog().view<EditText>(R.id.editText_name).setText(" 小红 ")
        dialog().click("保存")
        assertTrue(Accounts.toasted(saved))

        person.findViewById<MultiplexItemView>(R.id.person_setting_sex).performClick()
        dialog().click("女")
        assertTrue(Accounts.toasted(saved))

        person.findViewById<MultiplexItemView>(R.id.person_setting_birthday).performClick()
        // Index 0 is 1900, so 111 selects 2011; month and day stay as the dialog opened them, so
        // only the year prefix is checked.
        dialog().view<WheelView>(R.id.year).setCurrentItem(2011 - 1900)
        dialog().click(app.getString(R.string.save))
        val birthday = right(person, R.id.person_setting_birthday)
        assertTrue(birthday.startsWith("2011-"))

        person.findViewById<MultiplexItemView>(R.id.person_setting_area).performClick()
        // Confirms the area dialog with its preset choice, and whatever that gives is kept for the
        // reopening check.
        dialog().view<TextView>(R.id.address_confirm).performClick()
        val area = right(person, R.id.person_setting_area)

        // avatar: gallery pick, then the crop app's output small.png, then the upload
        person.findViewById<MultiplexItemView>(R.id.person_setting_avatar).performClick()
        dialog().click("去相册选择头像")
        // The gallery result hands back a file uri to the PNG, after which the screen must start
        // the crop.
        val pick = shadowOf(person).nextStartedActivityForResult
        shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png())))
        val crop = shadowOf(person).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // No crop app runs, so the test writes the crop's output file itself where the screen
        // reads it.
        png().copyTo(File(Environment.getExternalStorageDirectory(), "small.png"), true)
        shadowOf(person).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        assertTrue(TestServer.idleUntil { (SPUtil.get(app, "AVATAR", "") as String).startsWith(server.url()) })
        assertTrue(Accounts.toasted(saved))
        val avatar = SPUtil.get(app, "AVATAR", "")

        // reopening: the profile comes back from the backend
        for (key in listOf("NICKNAME", "AVATAR", "BIRTHDAY", "CITY")) SPUtil.put(app, key, "")
        SPUtil.put(app, "SEX", 0)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // user_name showing the new name marks the settings load as finished before the person
        // screen is opened.
        assertTrue(TestServer.idleUntil { setting.findViewById<TextView>(R.id.user_name).text == "小红" })
        val again = Robolectric.buildActivity(PersonSettingActivity::class.java).setup().get()
        assertEquals("小红", right(again, R.id.person_setting_name))
        assertEquals("女", right(again, R.id.person_setting_sex))
        assertEquals(birthday, right(again, R.id.person_setting_birthday))
        assertEquals(area, right(again, R.id.person_setting_area))
        assertEquals(avatar, SPUtil.get(app, "AVATAR", ""))
    }

    /** The phone's media store, as far as the framework asks it when a camera is given a file: its scan swaps in no other uri. */
    class MediaStoreStandIn : ContentProvider() {
        override fun onCreate() = true
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle()
        /**
         * Queries, inserts and type lookups yield null, and deletes and updates report 0 rows, so
         * nothing is stored.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun profile_aCameraPhoto_goesOnToTheCrop() {
        // Marks external storage as mounted; the crop must point at avatar_photo.jpg in its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val person = Robolectric.buildActivity(PersonSettingActivity::class.java).setup().get()
        person.findViewById<MultiplexItemView>(R.id.person_setting_avatar).performClick()
        dialog().click("用相机更换头像")
        val camera = shadowOf(person).nextStartedActivityForResult
        shadowOf(person).receiveResult(camera.intent, Activity.RESULT_OK, null) // a camera given an output file sends no data
        val crop = shadowOf(person).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop gets the file the camera was told to write, because the camera result carried
        // no data.
        assertEquals(Uri.fromFile(File(Environment.getExternalStorageDirectory(), "avatar_photo.jpg")), crop.intent.data)
    }
}
