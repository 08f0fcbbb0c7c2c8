/*
 * Robolectric tests that walk each guide screen page by page with synthetic touches. After every
 * tap or swipe they check which fragment the container holds, and at the end they check that the
 * last page routes onward and finishes the activity. touch() sends the down, optional move and up
 * events and then drains the main looper, so a later page() call sees the fragment the gesture
 * swapped in. mainGuide and dailyGuide store TYPE before building the activity, and that value
 * selects the page set and the route. assertRouted checks either the started activity or the
 * ARouter log.
 */
package com.pelrorix.module_guide

import android.app.Activity
import android.app.Fragment
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_login.LoginActivity
import com.pelrorix.module_utils.utils.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The fragment is read afresh on each call, because a page change replaces the fragment in the
     * container.
     */
    private fun page(a: Activity, container: Int): Fragment = a.fragmentManager.findFragmentById(container)

    /** A touch on the page as the user makes it: a tap, or a swipe by dx pixels. */
    private fun touch(v: View, dx: Float = 0f) {
        // All events share the down time t and follow 20 ms apart. From x 300, dx 300 ends at 600
        // as a right swipe and -300 ends at 0 as a left one, while dx 0 sends down and up at one
        // point as a tap.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 300f, 0))
        if (dx != 0f) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300f + dx, 300f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300f + dx, 300f, 0))
        ShadowLooper.idleMainLooper()
    }

    private fun tap(a: Activity, container: Int) = touch(page(a, container).view)

    /** The route was taken: its activity started, or (module not in this build) the stand-in was asked for it. */
    private fun assertRouted(path: String) {
        val target = ARouter.getInstance().routeOf(path)
        // nextStartedActivity consumes the recorded start, so each route can be asserted only
        // once.
        if (target != null) assertEquals(target.name, shadowOf(app).nextStartedActivity.component!!.className)
        else assertTrue(path, ShadowLog.getLogsForTag("ARouter").any { it.msg.contains("path = [$path]") })
    }

    @Test
    fun introLastPageMarksSeenAndOpensLogin() {
        val a = Robolectric.buildActivity(AppGuideActivity::class.java).setup().get()
        val next = a.findViewById<View>(R.id.guide_next)
        assertEquals(View.INVISIBLE, next.visibility)
        // The next button is hidden on the first page and shown on index 3, which is reached here
        // without a smooth scroll.
        a.findViewById<ViewPager>(R.id.guide_viewPager).setCurrentItem(3, false)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        // Clicking next stores HAS_FIRSTSTART as false, opens LoginActivity and finishes the
        // intro.
        assertFalse(SPUtil.get(a, "HAS_FIRSTSTART", true) as Boolean)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun bindGuideBackOnFirstPageStaysAndLastPageOpensDeviceList() {
        val a = Robolectric.buildActivity(BindBleActivity::class.java).setup().get()
        touch(page(a, R.id.ble_guide_fragment).view, 300f)          // right swipe on the first page
        // The container still holds the first fragment, so the back swipe was ignored.
        assertTrue(page(a, R.id.ble_guide_fragment) is BleGuideFragment)
        tap(a, R.id.ble_guide_fragment)
        assertTrue(page(a, R.id.ble_guide_fragment) is BleGuideTwoFragment)
        touch(page(a, R.id.ble_guide_fragment).view, -300f)         // left swipe: next
        tap(a, R.id.ble_guide_fragment)
        // A left swipe and a tap each move forward one page, which reaches the fourth page.
        assertTrue(page(a, R.id.ble_guide_fragment) is BleGuideFourFragment)
        tap(a, R.id.ble_guide_fragment)
        assertRouted("/main/switchDevice")
        assertTrue(a.isFinishing)
    }

    @Test
    fun rebindGuideClearsOtherScreensStaysOpenAndOpensDeviceList() {
        val before = Robolectric.buildActivity(AppGuideActivity::class.java).setup().get()
        val a = Robolectric.buildActivity(RebindActivity::class.java).setup().get()
        // Building RebindActivity finishes the intro activity that is already open, but not
        // itself.
        assertTrue(before.isFinishing)
        assertFalse(a.isFinishing)
        touch(page(a, R.id.re_ble_guide_fragment).view, 300f)
        assertTrue(page(a, R.id.re_ble_guide_fragment) is ReBindThreeFragment)
        tap(a, R.id.re_ble_guide_fragment)
        assertTrue(page(a, R.id.re_ble_guide_fragment) is BleGuideFourFragment)
        tap(a, R.id.re_ble_guide_fragment)
        assertRouted("/main/switchDevice")
        assertTrue(a.isFinishing)
    }

    private fun mainGuide(type: Int, pages: List<Class<*>>, finish: Int, path: String) {
        SPUtil.put(app, "TYPE", type)
        val a = Robolectric.buildActivity(MainGuideActivity::class.java).setup().get()
        // Each page is checked and then tapped; with n pages, the n-th tap lands on the last page
        // and leaves it in place.
        for (p in pages.indices) {
            assertEquals(pages[p], page(a, R.id.main_guide_fragment).javaClass)
            tap(a, R.id.main_guide_fragment)
        }
        assertEquals(pages.last(), page(a, R.id.main_guide_fragment).javaClass)   // NEXT stops at the last page
        touch(page(a, R.id.main_guide_fragment).view, 300f)
        // A right swipe steps back one page, for example from the fourth of four to the third. The
        // tap below returns to the last page so its finish image exists.
        assertEquals(pages[pages.size - 2], page(a, R.id.main_guide_fragment).javaClass)
        tap(a, R.id.main_guide_fragment)
        page(a, R.id.main_guide_fragment).view.findViewById<ImageView>(finish).performClick()
        assertRouted(path)
        assertTrue(a.isFinishing)
    }

    @Test
    fun mainGuideP2SetByTypeFinishesToMain() = mainGuide(2, listOf(MainGuideFragment::class.java,
        MainGuideFragmentTwo::class.java, MainGuideFragmentThree::class.java, MainGuideFragmentFour::class.java),
        R.id.main_guide_finish, "/main/main")

    @Test
    fun mainGuideP1SetByTypeFinishesToMainP1() = mainGuide(1, listOf(MainP1GuideFragment::class.java,
        MainP1GuideFragmentTwo::class.java, MainP1GuideFragmentThree::class.java, MainP1GuideFragmentFour::class.java,
        MainP1GuideFragmentFive::class.java), R.id.guide5_finish, "/main/mainp1")

    /**
     * The TYPE value picks the first page's image resource and the route; two taps reach the third
     * page, whose finish image routes.
     */
    private fun dailyGuide(type: Int, first: Int, path: String) {
        SPUtil.put(app, "TYPE", type)
        val a = Robolectric.buildActivity(DailyGuideActivity::class.java).setup().get()
        val img = page(a, R.id.daily_guide_fragment).view.findViewById<ImageView>(R.id.daily_guide_img)
        assertEquals(first, shadowOf(img.drawable).createdFromResId)
        tap(a, R.id.daily_guide_fragment)
        tap(a, R.id.daily_guide_fragment)
        assertTrue(page(a, R.id.daily_guide_fragment) is DailyGuideFragmentThree)
        page(a, R.id.daily_guide_fragment).view.findViewById<ImageView>(R.id.daily_guide_finish).performClick()
        assertRouted(path)
        assertTrue(a.isFinishing)
    }

    @Test
    fun dailyGuideP1FinishesToP1Daily() = dailyGuide(1, R.mipmap.daily1, "/daily/p1Daily")

    @Test
    fun dailyGuideP2FinishesToDaily() = dailyGuide(2, R.mipmap.dailyguide1, "/daily/daily")
}
