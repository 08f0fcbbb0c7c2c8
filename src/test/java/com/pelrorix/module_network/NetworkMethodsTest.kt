package com.pelrorix.module_network

import android.app.Application
import android.util.Base64
import com.pelrorix.module_network.Bean.*
import com.pelrorix.module_network.Dao.*
import com.pelrorix.module_network.TestServer.answer
import com.pelrorix.stub.server.Server
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.ByteBuffer
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkMethodsTest {

    private val phone = "13800000001"
    private val md5 = "e10adc3949ba59abbe56e057f20f883e"
    private lateinit var server: Server

    @Before
    fun setUp() { server = TestServer.start() }

    @After
    fun tearDown() = server.stop()

    private fun register() {
        answer<GetCodeBean> { NetworkMethods.CodeGet(phone, 0, it) }
        val t = answer<UserPostBean> { NetworkMethods.UserPost(UserPostDao(TestServer.code(server, phone, 0), phone, md5), it) }
        assertEquals(0, t.ret)
    }

    private fun login(password: String = md5) =
        answer<LoginBean> { NetworkMethods.doLogin(phone, password, "rom", "35", "android", it) }

    @Test
    fun accounts_registerWithCode_login_wrongPasswordRefused_resetPassword() {
        assertEquals(0, answer<GetCodeBean> { NetworkMethods.CodeGet(phone, 0, it) }.ret)
        assertEquals(100001, answer<UserPostBean> { NetworkMethods.UserPost(UserPostDao("x", phone, md5), it) }.ret)
        assertEquals(0, answer<UserPostBean> { NetworkMethods.UserPost(UserPostDao(TestServer.code(server, phone, 0), phone, md5), it) }.ret)
        assertEquals(100004, answer<GetCodeBean> { NetworkMethods.CodeGet(phone, 0, it) }.ret)

        val ok = login()
        assertEquals(0, ok.ret)
        assertTrue(ok.data.token.isNotEmpty())
        assertEquals(100002, login("0".repeat(32)).ret)

        answer<GetCodeBean> { NetworkMethods.CodeGet(phone, 1, it) }
        val other = "c33367701511b4f6020ec61ded352059"
        val put = answer<PasswordPutBean> { NetworkMethods.PasswordPut(phone, PasswordPutDao(TestServer.code(server, phone, 1), other), it) }
        assertEquals(0, put.ret)
        assertEquals(100002, login().ret)
        assertEquals(0, login(other).ret)
    }

    @Test
    fun oldToken_answersTokenExpired() {
        register()
        val old = login().data.token
        val now = login().data.token
        assertEquals(100003, answer<BaseInfoGetBean> { NetworkMethods.BaseInfoGet(phone, old, it) }.ret)
        val post = answer<EnvPostBean> { NetworkMethods.DataPost(phone, old, EnvPostDao(1, record(0, 1, 25, 150, 0, 1), "7", "2"), it) }
        assertEquals(100003, post.ret)
        assertEquals(0, answer<BaseInfoGetBean> { NetworkMethods.BaseInfoGet(phone, now, it) }.ret)
    }

    @Test
    fun profile_putBeforeFirstLogin_avatarServedBack_get() {
        register()
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val part = MultipartBody.Part.createFormData("file", "small.png", RequestBody.create(MediaType.parse("image/*"), png))
        val avatar = answer<AvatarPostBean> { NetworkMethods.AvatarPost(part, it) }.data.avatar
        val served = OkHttpClient().newCall(Request.Builder().url(avatar).build()).execute().body()!!.bytes()
        assertArrayEquals(png, served)

        val info = BaseInfoPutDao()
        info.name = "小明"; info.city = "上海"; info.birthday = "2012-05-01"; info.sex = 1; info.avatar = avatar
        assertEquals(0, answer<BaseInfoPutBean> { NetworkMethods.BaseInfoPut(phone, "token", info, it) }.ret)
        val token = login().data.token
        assertEquals(100003, answer<BaseInfoPutBean> { NetworkMethods.BaseInfoPut(phone, "token", info, it) }.ret)
        val got = answer<BaseInfoGetBean> { NetworkMethods.BaseInfoGet(phone, token, it) }.data
        assertEquals(listOf("小明", "上海", "2012-05-01", 1, avatar), listOf(got.name, got.city, got.birthday, got.sex, got.avatar))
    }

    @Test
    fun eyeAndFamilyEyeData_putThenGet() {
        register()
        val token = login().data.token
        val base = EyeInfoPutDao()
        base.diopLeft = "-1.25"; base.pupil = "62"
        answer<EyeInfoPutBean> { NetworkMethods.eyeInfoPut(phone, token, base, it) }
        val pro = EyeInfoPutDao()
        pro.axlLeft = "23.5"; pro.senDouble = "30"
        assertEquals(0, answer<EyeInfoPutBean> { NetworkMethods.eyeInfoPut(phone, token, pro, it) }.ret)
        val eye = answer<EyeInfoGetBean> { NetworkMethods.eyeInfoGet(phone, token, it) }.data
        assertEquals(listOf("-1.25", "62", "23.5", "30"), listOf(eye.diopLeft, eye.pupil, eye.axlLeft, eye.senDouble))

        val family = GeneticInfoDao("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12")
        assertEquals(0, answer<GeneticInfoPutBean> { NetworkMethods.geneticInfoPut(phone, token, family, it) }.ret)
        val g = answer<GeneticInfoGetBean> { NetworkMethods.geneticInfoGet(phone, token, it) }.data
        assertEquals(listOf("1", "4", "9", "12"), listOf(g.fathDiopLeft, g.mothDiopRight, g.getmGrandmaDiopLeft(), g.getmGrandpaDiopRight()))
    }

    @Test
    fun calibration_storedByMac_readBack_restoredToAnEmptyClip() {
        register()
        val token = login().data.token
        val mac = "C4:7F:51:00:00:01"
        val unknown = answer<FwGetBean> { NetworkMethods.FwDataGet(mac, it) }.data
        assertEquals(false, unknown.real)
        assertEquals(0, unknown.aux20)

        val bind = answer<FwBindInfoPutBean> { NetworkMethods.FwBindInfoPut(phone, token, FwBindInfoDao(mac, 300, 250, 200, 150, 100), it) }
        assertEquals(listOf(0, 0), listOf(bind.ret, bind.data.writeBack))
        val stored = answer<FwGetBean> { NetworkMethods.FwDataGet(mac, it) }.data
        assertEquals(listOf(true, 300, 100), listOf(stored.real, stored.aux20, stored.aux60))

        val empty = answer<FwBindInfoPutBean> { NetworkMethods.FwBindInfoPut(phone, token, FwBindInfoDao(mac, 0, 0, 0, 0, 0), it) }.data
        assertEquals(listOf(1, 300, 250, 100), listOf(empty.writeBack, empty.aux20, empty.aux30, empty.aux60))
        assertEquals(0, answer<FwBindInfoPutBean> { NetworkMethods.FwBindInfoPut(phone, token, FwBindInfoDao(""), it) }.ret)
    }

    /** One record as the clip sends it (RECORD_LAYOUT.md): n minutes from `start` with the same sample. */
    private fun record(start: Long, n: Int, dis: Int, lux: Int, angle: Int, flags: (Int) -> Int): ByteArray {
        val b = ByteBuffer.allocate(8 + 6 * n).put(2).put(0x0F).putInt(start.toInt()).put(0).put(n.toByte())
        for (k in 0 until n) b.putShort(dis.toShort()).putShort(lux.toShort()).put(angle.toByte()).put(flags(k).toByte())
        return b.array()
    }

    private fun record(start: Long, n: Int, dis: Int, lux: Int, angle: Int, flags: Int) =
        Base64.encodeToString(record(start, n, dis, lux, angle) { flags }, Base64.DEFAULT)

    @Test
    fun records_dataPost_thenEveryReportComputedFromThem() {
        register()
        val token = login().data.token
        val zone = ZoneId.systemDefault()
        val day = LocalDate.of(2024, 3, 5).atStartOfDay(zone).toEpochSecond()
        val before = LocalDate.of(2024, 3, 4).atStartOfDay(zone).toEpochSecond()
        // 09:00-10:00 reading too close, too dark, head bent; a near-work warning 09:00-09:09 with a vibration
        val reading = Base64.encodeToString(record(day + 9 * 3600, 60, 25, 150, 20) { k -> 1 or (if (k < 10) 2 else 0) or (if (k == 5) 4 else 0) }, Base64.DEFAULT)
        // 14:00-14:30 outdoors; the clip vibrates 14:00-14:02 without being too close (over-look)
        val outside = Base64.encodeToString(record(day + 14 * 3600, 30, 0, 5000, 0) { k -> if (k < 3) 5 else 1 }, Base64.DEFAULT)
        for (r in listOf(reading, outside, record(before + 10 * 3600, 10, 40, 400, 0, 1)))
            assertEquals(0, answer<EnvPostBean> { NetworkMethods.DataPost(phone, token, EnvPostDao(day + 86000, r, "7", "2"), it) }.ret)
        val time = day + 12 * 3600

        val home = answer<HomeDataGetBean> { NetworkMethods.HomeDataGet(phone, time, token, it) }.data
        assertEquals(listOf(1, 0, 2, 1, 150, 60), listOf(home.hasPreDay, home.hasNextDay, home.state, home.overview, home.lux, home.readTime))
        assertEquals(day + 86000, home.lastUpdateTime)
        assertEquals(setOf(1001, 1002, 1003, 1004), home.problemList!!.map { it.mode }.toSet())
        assertEquals(listOf(day + 9 * 3600, day + 10 * 3600), listOf(home.problemList!![0].startTime, home.problemList!![0].endTime))

        val p1 = answer<HomeDataGetBean> { NetworkMethods.HomeP1DataGet(phone, time, token, it) }.data
        assertEquals(listOf(true, 25, 150, 60, 30, 1, 1, 1), listOf(p1.isHasValidData, p1.dis, p1.lux, p1.readTime, p1.outsideTime, p1.nearWarnCountAll, p1.nearWarnCountSmart, p1.overWarnCount))
        assertEquals(listOf(72, 25, 100, 1), listOf(p1.disList!!.size, p1.disList!![27].value, p1.tiredList!![29].value, p1.outsideList!![42].value))

        val daily = answer<DailyDataBean> { NetworkMethods.DailyDataGet(phone, token, time, it) }.data
        assertEquals(listOf(25, 150, 20, 60, 30, 1), listOf(daily.dis, daily.lux, daily.angle, daily.readTime, daily.outsideTime, daily.nearWorkWarnCount))
        val nine = daily.trendList!![9]
        assertEquals(listOf(1 or 2 or 4 or 16, 4, -1), listOf(nine.judgeReason, nine.problemCnt, daily.trendList!![3].problemCnt))

        val once = answer<OnceDailyGetBean> { NetworkMethods.OnceDailyDataGet(phone, token, time, it) }.data
        assertEquals(listOf(2, 1 or 2 or 4 or 8, 23, 0, -1), listOf(once.state, once.judgeReason, once.list!![9].judgeReason, once.list!![14].judgeReason, once.list!![3].judgeReason))

        fun trend(type: String, t: Long = time) = answer<TrendChartBean> { NetworkMethods.TrendChartGet(phone, type, t, token, it) }.data
        val dis = trend("dis")
        assertEquals(listOf(true, 25, -1, 25, false), listOf(dis.isHasValidData, dis.trendList!![9].value, dis.trendList!![8].value, dis.autoCompletedTrendList!![40].value, dis.autoCompletedTrendList!![40].valid))
        assertEquals(150, trend("lux").trendList!![9].value)
        assertEquals(listOf(20, -181), trend("angle_z").trendList!!.let { listOf(it[9].value, it[8].value) })
        assertEquals(listOf(1, 0), trend("outside_time").autoCompletedTrendList!!.let { listOf(it[42].value, it[27].value) })
        val week = trend("read_time")
        assertEquals(listOf(60, 10, "3月5", 60, 35), listOf(week.autoCompletedTrendList!![6].value, week.autoCompletedTrendList!![5].value, week.cardList!![0].date, week.cardList!![0].value, week.cardList!![1].value))
        val shake = trend("shakeView")
        assertEquals(listOf(1, 1, 1, 1, 1, -1), listOf(shake.nearWorkWarnAll, shake.nearWorkWarnSmart, shake.overLookWarn, shake.nearListAll!![9].value, shake.overList!![14].value, shake.overList!![3].value))
        val earlier = trend("dis", before)
        assertEquals(listOf(0, 1, 40), listOf(earlier.hasPreDay, earlier.hasNextDay, earlier.trendList!![10].value))
    }

    @Test
    fun updateInfo_flagsANewerVersion() {
        server.latestVersion = "1.2"
        server.latestDescription = "修复问题"
        val old = answer<UpdataInfoBean> { NetworkMethods.UpdateInfo("1.0", "android", it) }.data
        assertEquals(listOf(1, "修复问题"), listOf(old.flag, old.description))
        assertTrue(old.link.startsWith(server.url()))
        assertEquals(0, answer<UpdataInfoBean> { NetworkMethods.UpdateInfo("1.2", "android", it) }.data.flag)
    }

    @Test
    fun musicGet_absoluteUrl_bodyReadableOnMainThread() {
        val body = answer<okhttp3.ResponseBody> { NetworkMethods.musicGet("http://static.example/appStaticRes/eyeLove.mp3", it) }
        val bytes = body.bytes()
        assertEquals(listOf(0xFF.toByte(), 0xFB.toByte()), listOf(bytes[0], bytes[1]))
        assertTrue(bytes.size > 10_000)
    }
}
