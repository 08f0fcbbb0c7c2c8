package com.pelrorix.module_daily

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_network.Bean.EnvPostBean
import com.pelrorix.module_network.Dao.EnvPostDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.TestServer
import com.pelrorix.module_network.TestServer.answer
import com.pelrorix.module_utils.CustomizeView.DailyCardView
import com.pelrorix.module_utils.CustomizeView.chart.BaseChartView
import com.pelrorix.module_utils.CustomizeView.chart.DailyTimeChart
import com.pelrorix.module_utils.CustomizeView.chart.SingleView
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil
import com.pelrorix.stub.server.Server
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CountDownLatch

/** The daily screens against the backend stand-in holding the clip's records of two days (4 and 5 March). */
@RunWith(RobolectricTestRunner::class)
class DailyReportTest {
    private val phone = "13800000008"
    /**
     * Local midnight in the default zone, so dayB + 9 * 3600 is 09:00 on 5 March on the same clock
     * the screens use.
     */
    private val dayA = LocalDate.of(2024, 3, 4).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    private val dayB = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: Server
    private val right = app.getString(R.string.angle_right)

    /** n minutes from `start`, one sample a minute (layout: the stand-in's header). */
    private fun record(start: Long, n: Int, dis: Int, lux: Int, angle: Int, flags: (Int) -> Int): String {
        // ByteBuffer is big-endian: type 2, command 0x0F, 4-byte start seconds, page 0, count n,
        // then 6 bytes per sample (distance short, lux short, angle byte, flags byte). For n = 60
        // that is 8 + 360 = 368 bytes. Epoch seconds in 2024 still fit in a signed Int.
        val buffer = ByteBuffer.allocate(8 + 6 * n).put(2).put(0x0F).putInt(start.toInt()).put(0).put(n.toByte())
        for (k in 0 until n) buffer.putShort(dis.toShort()).putShort(lux.toShort()).put(angle.toByte()).put(flags(k).toByte())
        return Base64.encodeToString(buffer.array(), Base64.DEFAULT)
    }

    @Before
    fun setUp() {
        server = TestServer.start()
        val token = TestServer.account(server, phone)
        // 5 March: 09:00-10:00 reading at 25 cm, 150 lux, head 20° (too close 09:00-09:09 with a vibration and
        // 09:20-09:24 without); 11:00-11:30 at 55 cm, 450 lux; 14:00-14:30 outdoors, vibrating 14:00-14:02.
        // 4 March: 10:00-10:10 at 40 cm, 400 lux.
        for (r in listOf(record(dayB + 9 * 3600, 60, 25, 150, 20) { k -> 1 or (if (k < 10 || k in 20..24) 2 else 0) or (if (k == 5) 4 else 0) },
                record(dayB + 11 * 3600, 30, 55, 450, 0) { 1 }, record(dayB + 14 * 3600, 30, 0, 5000, 0) { k -> if (k < 3) 5 else 1 },
                record(dayA + 10 * 3600, 10, 40, 400, 0) { 1 }))
            // Each record goes up in its own call, and answer waits for the callback; any ret
            // other than 0 fails setUp. The first argument is 86000 s after the midnight of 5
            // March, just before that day ends.
            assertEquals(0, answer<EnvPostBean> { NetworkMethods.DataPost(phone, token, EnvPostDao(dayB + 86000, r, "7", "2"), it) }.ret)
        SPUtil.put(app, "USERNAME", phone)
        SPUtil.put(app, "TOKEN", token)
        // In milliseconds, noon of 5 March, so the screens open on that day; other tests overwrite
        // it to pick another day.
        SPUtil.put(app, "SELECTED_TIME", (dayB + 12 * 3600) * 1000)
    }

    /**
     * Stopped after every test, so each test gets a fresh server and account.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Fails the test if TestServer.idleUntil reports that the condition never became true.
     */
    private fun idleUntil(done: () -> Boolean) = assertTrue(TestServer.idleUntil { done() })
    /**
     * Runs main-looper work due within one second of fake time, before taps that need the chart's
     * laid-out width.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Starts the activity the route leads to, as the app's callers do. */
    private fun route(path: String): Activity {
        // navigation() only records the start in the shadow application; the activity is then
        // built from that same intent, so its extras reach onCreate.
        ARouter.getInstance().build(path).navigation()
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /**
     * For screens opened without a route, so they get no intent extras.
     */
    private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The order matters: cards()[2] is the distance card, which the tests use as the sign that the
     * day has loaded.
     */
    private val cardIds = listOf(R.id.daily_outdoor_btn, R.id.daily_shake_btn, R.id.daily_distance_btn, R.id.daily_time_btn,
            R.id.daily_lux_btn, R.id.daily_angle_btn)
    private fun Activity.cards() = cardIds.map { findViewById<DailyCardView>(it).dailyData.text.toString() }

    /** Each row of a list as its two texts. */
    private fun Activity.rows(id: Int): List<String> {
        // The cast to a generic holder type lets createViewHolder and bindViewHolder be called
        // directly, with no layout pass; the warning is suppressed because the type argument is
        // unchecked.
        @Suppress("UNCHECKED_CAST") val adapter = findViewById<RecyclerView>(id).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(FrameLayout(this), 0).also { adapter.bindViewHolder(it, i) }
            // The two texts are joined with one space, so a row with empty data reads like
            // "09:00-10:00 " with a trailing space.
            holder.itemView.findViewById<TextView>(R.id.list_time).text.toString() + " " + holder.itemView.findViewById<TextView>(R.id.list_data).text
        }
    }

    /**
     * Sends only ACTION_UP, at the centre of slot index out of `of` equal slots: with a width of
     * 240, index 9 of 24 gives x = 240 * 9.5 / 24 = 95.
     */
    private fun tap(v: View, index: Int, of: Int) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.width * (index + 0.5f) / of, 10f, 0))

    @Test
    fun dailyReport_sixMeasures_theHours_previousAndNextDay() {
        val report = route("/daily/daily")
        idleUntil { report.cards()[2] == "35 cm" }
        // These follow from the seed. Distance (25 * 60 + 55 * 30) / 90 = 35; lux (150 * 60 + 450
        // * 30) / 90 = 250; angle 20 * 60 / 90 = 13.3, shown as 13; time 60 + 30 = 90 min with the
        // outdoor half hour left out; outdoor 30 min; 2 vibration runs (09:05 and 14:00-14:02).
        assertEquals(listOf("30 min", "2 次", "35 cm", "90 min", "250 lux", "13 °"), report.cards())
        assertTrue(cardIds.all { report.findViewById<DailyCardView>(it).dailyImg.drawable != null })
        assertEquals(TimeChangeUtil.stampToDate2((dayB + 12 * 3600) * 1000), report.text(R.id.daily_date_tv))

        report.click(R.id.time_button)
        settle()
        // Slot 9 of 24 is the 09:00 hour, as the next assertion expects.
        tap(report.findViewById(R.id.daily_barChart), 9, 24)
        assertEquals("9:00 - 10:00", report.text(R.id.hour_text))
        assertEquals(4, report.findViewById<LinearLayout>(R.id.daily_show_status).childCount) // light, distance, angle, time

        report.click(R.id.daily_before_day)
        // 4 March holds only the 10-minute record at 40 cm and 400 lux, which gives the values
        // asserted below.
        idleUntil { report.cards()[2] == "40 cm" }
        assertEquals(listOf("0 min", "0 次", "40 cm", "10 min", "400 lux", "0 °"), report.cards())
        // On 4 March, the earliest day with records, only the forward arrow is expected to show;
        // back on 5 March, the last day with records, the forward arrow is hidden again.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(R.id.daily_before_day, R.id.daily_next_day).map { report.findViewById<View>(it).visibility })
        report.click(R.id.daily_next_day)
        idleUntil { report.cards()[2] == "35 cm" }
        assertEquals(View.INVISIBLE, report.findViewById<View>(R.id.daily_next_day).visibility)
    }

    @Test
    fun eachCard_opensItsDetail_withChartAndRows() {
        val report = route("/daily/daily")
        idleUntil { report.cards()[2] == "35 cm" }
        // Clicking each card in cardIds order starts one activity, compared by the last part of
        // its class name.
        assertEquals(listOf("DailyOutDoorActivity", "DailyShakeActivity", "DailyDistanceActivity", "DailyTimeActivity", "DailyLuxActivity",
                "DailyAngleActivity"), cardIds.map { report.click(it); shadowOf(report).nextStartedActivity.component!!.shortClassName.substringAfterLast('.') })

        // The inner lists hold mixed types, so the screen, ids and rows are cast where they are
        // used.
        for ((screen, chart, list, rows) in listOf(
                listOf(DailyOutDoorActivity::class.java, R.id.dailyOutDoorChart, R.id.outdoor_list, listOf("09:00-10:00 ", "11:00-12:00 ", "14:00-15:00 户外")),
                listOf(DailyLuxActivity::class.java, R.id.dailyLuxChart, R.id.lux_list, listOf("09:00-10:00 150lux")),
                listOf(DailyDistanceActivity::class.java, R.id.dailyDisChart, R.id.dis_list, listOf("09:00-10:00 25cm")),
                listOf(DailyAngleActivity::class.java, R.id.dailyAngleChart, R.id.angle_list, listOf("09:00-10:00 $right")))) {
            val detail = open(screen as Class<out Activity>)
            idleUntil { detail.rows(list as Int).isNotEmpty() }
            assertEquals(screen.simpleName, rows, detail.rows(list as Int))
            // Every detail chart is expected to hold 72 points, however many rows its list shows.
            assertEquals(screen.simpleName, 72, detail.findViewById<BaseChartView>(chart as Int).dataList!!.size)
        }
        val outdoor = open(DailyOutDoorActivity::class.java).findViewById<RecyclerView>(R.id.outdoor_list).adapter as OutdoorAdapter
        idleUntil { outdoor.itemCount == 3 }
        // One holder bound first to the outdoor row and then to 09:00, whose data is empty, checks
        // that binding clears the text left from the earlier row.
        val row = outdoor.createViewHolder(FrameLayout(app), 0).also { outdoor.bindViewHolder(it, 2) }   // 14:00 outdoors
        outdoor.bindViewHolder(row, 0)                                                                  // reused for 09:00
        assertEquals("09:00-10:00 ", "${row.time!!.text} ${row.data!!.text}")
    }

    @Test
    fun unhealthyFilter_keepsOnlyTheRowsItsRuleMarks_allShowsTheDay() {
        for ((screen, ids, marked) in listOf(
                Triple(DailyLuxActivity::class.java, listOf(R.id.lux_list, R.id.lux_all_button, R.id.lux_unhealthy_button), listOf("09:00-10:00 150lux")),
                Triple(DailyDistanceActivity::class.java, listOf(R.id.dis_list, R.id.dis_all_button, R.id.dis_unhealthy_button), listOf("09:00-10:00 25cm")),
                Triple(DailyAngleActivity::class.java, listOf(R.id.angle_list, R.id.angle_all_button, R.id.angle_unhealthy_button), listOf("09:00-10:00 $right")))) {
            val detail = open(screen)
            idleUntil { detail.rows(ids[0]).isNotEmpty() }
            // By default only the rows the screen marks as unhealthy are listed; for each of the
            // three screens that is the 09:00 hour.
            assertEquals(marked, detail.rows(ids[0]))
            detail.click(ids[1])
            val all = detail.rows(ids[0])
            assertEquals(screen.simpleName, 24, all.size)
            // Row 11 (55 cm, 450 lux, 0°) is expected unmarked, and row 12 has no samples at all.
            assertTrue(all[11], all[11].startsWith("11:00-12:00 ") && all[11] !in marked && all[12].endsWith("未佩戴"))
            detail.click(ids[2])
            assertEquals(marked, detail.rows(ids[0]))
        }
    }

    @Test
    fun p1Daily_dayState_andTheHoursDescription() {
        val p1 = route("/daily/p1Daily")
        // The status text decides when the day has loaded; its expected prefix comes from the
        // seeded 5 March.
        idleUntil { p1.text(R.id.today_status).startsWith("良") }
        assertEquals("户外时长 ", p1.text(R.id.reason_text))
        settle()
        tap(p1.findViewById<SingleView>(R.id.daily_chart), 9, 24)
        assertEquals("9:00 - 10:00", p1.text(R.id.tv_show_select_hour))
        val bars = mutableListOf<Int>()
        p1.findViewById<SingleView>(R.id.daily_chart).draw(object : Canvas() {
            // Records the RGB part of each filled rectangle in draw order, so bars[3] and bars[9]
            // are the rectangles for those hours.
            override fun drawRect(l: Float, t: Float, r: Float, b: Float, p: Paint) { bars += p.color and 0xFFFFFF }
        })
        assertEquals(listOf(0x47B65A, 0xE05A47), listOf(bars[3], bars[9]))   // 03:00 not worn, 09:00 its problems in red
        assertEquals("用眼距离、时长、角度、阅读光照 ", p1.text(R.id.eye_status))
        assertEquals("阅读距离过近，请保持30厘米以上；连续用眼过久，请休息远眺；头部倾斜，请端正坐姿；阅读光线偏暗，请打开台灯；", p1.text(R.id.advice_id))
    }

    /** A backend answering every call with [json] once [go] opens; NetworkMethods is pointed at it. */
    private fun answering(json: String, go: CountDownLatch = CountDownLatch(0)) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The handler blocks until the latch opens, then answers every path with the same body.
        createContext("/") { ex -> go.await(); val b = json.toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        start()
        System.setProperty("pelrorix.server", "http://127.0.0.1:${address.port}/")
    }

    @Test
    fun p1Daily_aDayWithAnEmptyOrNoHourlyList_showsNoHourAndHidesTheHourArrows() {
        // The first run sends an empty list, the second leaves the list key out of the JSON.
        for (list in listOf(""","list":[]""", "")) {
            System.setProperty("pelrorix.server", server.url())
            SPUtil.put(app, "SELECTED_TIME", (dayB + 12 * 3600) * 1000)
            val p1 = route("/daily/p1Daily")
            idleUntil { p1.text(R.id.today_status).startsWith("良") }
            settle()
            tap(p1.findViewById<SingleView>(R.id.daily_chart), 9, 24)   // 09:00: both hour arrows shown
            val day = answering("""{"ret":0,"data":{"hasPreDay":1,"hasNextDay":1,"state":-1,"judgeReason":-1$list}}""")
            p1.click(R.id.img_select_yesterday)
            idleUntil { p1.text(R.id.today_status) == "无数据" }
            // stop(0) closes the server at once and does not wait for open exchanges.
            day.stop(0)
            assertEquals(list, listOf("无数据", "无数据", View.INVISIBLE, View.INVISIBLE), listOf(p1.text(R.id.tv_show_select_hour), p1.text(R.id.eye_status),
                    p1.findViewById<View>(R.id.img_select_next_hour).visibility, p1.findViewById<View>(R.id.img_select_before_hour).visibility))
        }
    }

    @Test
    fun leavingBeforeTheAnswer_theAnswerNoLongerReachesTheScreen() {
        // The latch holds every answer until all five screens have been destroyed.
        val go = CountDownLatch(1)
        val late = answering("""{"ret":1,"msg":"迟到的回复"}""", go)
        for (c in listOf(DailyShakeActivity::class.java, DailyP1Activity::class.java, DailyAngleActivity::class.java,
                DailyOutDoorActivity::class.java, DailyTimeActivity::class.java))
            Robolectric.buildActivity(c).setup().pause().stop().destroy()
        go.countDown()
        // Roughly a second of real time with the looper pumped, so any late answer delivered on
        // the main thread would have shown its toast.
        repeat(100) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        late.stop(0)
        // The late body has ret 1 and a message, so a toast would appear if a destroyed screen
        // still handled it.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun readingTime_sevenDays_longestDayAndAverage() {
        val time = open(DailyTimeActivity::class.java)
        idleUntil { time.text(R.id.recent_average_time).isNotEmpty() }
        // 5 March, with 60 + 30 reading minutes, is the longest day.
        assertEquals("3月5日是7日内持续阅读用眼最长的一天持续时间为 90 分钟", time.text(R.id.recent_max_time))
        // 50 is (10 + 90) / 2: days without readings do not count towards the average.
        assertEquals("7日的平均用眼时长为 50 分钟", time.text(R.id.recent_average_time))
        // Oldest day first, ending on 5 March.
        assertEquals(listOf(0, 0, 0, 0, 0, 10, 90), time.findViewById<DailyTimeChart>(R.id.dailyTimeChart).dataList!!.map { it.value })
    }

    @Test
    fun reminderStatistics_tabsAndSmartAllToggle() {
        val shake = route("/daily/shake")
        idleUntil { shake.text(R.id.remind_dis_data) == "2次" }
        val list = shake.findViewById<RecyclerView>(R.id.remind_data_list).adapter as ShakeAdapter
        // Hour 9 counts 2, the two too-close runs in the seed.
        assertEquals(listOf("1次", 2), listOf(shake.text(R.id.remind_time_data), list.dataList!![9].value))
        shake.findViewById<CompoundButton>(R.id.toggle_smart_remind).isChecked = true
        // With the smart toggle on, hour 9 drops to 1, which matches only the first too-close run
        // (09:00-09:09) having a vibration sample, at 09:05.
        assertEquals(listOf("1次", 1), listOf(shake.text(R.id.remind_dis_data), list.dataList!![9].value))
        shake.click(R.id.overlook_btn)
        // The overlook tab moves the count to hour 14, where the outdoor record vibrates, and
        // shows the time selector.
        assertEquals(listOf(0, 1, View.VISIBLE), listOf(list.dataList!![9].value, list.dataList!![14].value, shake.findViewById<View>(R.id.remind_time_select).visibility))
        shake.click(R.id.nearwork_btn)
        assertEquals(listOf(1, View.INVISIBLE), listOf(list.dataList!![9].value, shake.findViewById<View>(R.id.remind_time_select).visibility))
        shake.findViewById<CompoundButton>(R.id.toggle_smart_remind).isChecked = false
        // Turning the toggle off brings back the counts from before.
        assertEquals(listOf("2次", 2), listOf(shake.text(R.id.remind_dis_data), list.dataList!![9].value))
    }

    @Test
    fun dayWithoutRecords_showsTheNoDataTexts() {
        // Noon of 7 March, two days after the last record.
        SPUtil.put(app, "SELECTED_TIME", (dayB + 2 * 86400 + 12 * 3600) * 1000)
        val report = route("/daily/daily")
        // The back arrow becoming visible is the sign that this empty day has loaded.
        idleUntil { report.findViewById<View>(R.id.daily_before_day).visibility == View.VISIBLE }
        assertEquals(List(6) { "暂无数据" }, report.cards())
        assertEquals("暂无数据", (report.findViewById<LinearLayout>(R.id.daily_show_status).getChildAt(0) as TextView).text.toString())

        val p1 = route("/daily/p1Daily")
        idleUntil { p1.text(R.id.today_status) == "无数据" }
        assertEquals("一整天都没有佩戴哦~", p1.text(R.id.reason_text))
        val dis = open(DailyDistanceActivity::class.java)
        idleUntil { dis.findViewById<View>(R.id.dis_no_data).visibility == View.VISIBLE }
        val shake = route("/daily/shake")
        idleUntil { shake.findViewById<View>(R.id.remind_no_data).visibility == View.VISIBLE }
        // The reminder count shows zero rather than the no-data text.
        assertEquals("0次", shake.text(R.id.remind_dis_data))
    }
}
