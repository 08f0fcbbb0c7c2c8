/*
 * Robolectric tests of the eye-protection toolbox and the eye-exercise player, run against a
 * StandInClip and a local TestServer. The clip records the frames the app writes and feeds answers
 * back. toolbox() connects the clip and clears its record before building the activity. sent()
 * turns the recorded frames into command strings, and idle() moves the main looper's clock so that
 * delayed work, such as a request timeout, can run. The media tests fix the player's reported
 * duration through ShadowMediaPlayer, so the seek bar and time label can be checked.
 */
package com.pelrorix.module_toolbox

import android.app.Dialog
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.pelrorix.module_ble.DeviceBytes
import com.pelrorix.module_ble.StandInClip
import com.pelrorix.module_network.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.function.BooleanSupplier

@RunWith(RobolectricTestRunner::class)
class ToolboxTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test object for each test, so each test starts with a fresh clip;
     * tearDown closes it even when the test fails.
     */
    private val clip = StandInClip(2, "C0:11:22:33:44:66")

    @After
    fun tearDown() = clip.close()

    /** What the app wrote to the clip: command and parameters of each frame, e.g. "0A" (sync), "1901" (real time on). */
    private fun sent() = clip.written().filter { it.size > 13 && it[0] == 0xFE.toByte() }.map { DeviceBytes.byte2hex(it.copyOfRange(13, it.size)) }

    /**
     * Runs every main-looper task that falls due within the next ms milliseconds of Robolectric's
     * clock; the timeouts checked below fire only when the clock is moved this way.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The clip is connected and its record cleared before the activity exists, so frames from
     * connecting never show in sent(), but anything the activity writes while starting does.
     */
    private fun toolbox(): EyeProtectToolBoxActivity {
        clip.connectService()
        clip.clearWritten()
        return Robolectric.buildActivity(EyeProtectToolBoxActivity::class.java).setup().get()
    }

    @Test
    fun opensRealTimeSittingAndLightAfterTheClipAnswersTheSync() {
        val a = toolbox()
        for ((entry, screen) in listOf(R.id.sitting_training_layout to RealSitActivity::class.java,
                R.id.lux_test_layout to RealLuxActivity::class.java)) {
            // Cleared for each entry, or the 1901 written for the first entry would still be in
            // sent() when the second entry is checked.
            clip.clearWritten()
            a.findViewById<View>(entry).performClick()
            // A tap writes only the 0A sync and shows a waiting dialog; nothing opens until the
            // clip answers.
            assertEquals(listOf("0A"), sent())
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            clip.send(clip.syncResult(1))
            // One second of looper time lets the answer be handled, the next screen start and 1901
            // be written.
            idle(1000)
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertTrue(sent().contains("1901"))
            idle(5000)                                    // the answered request does not time out
            assertNotEquals(a.getString(R.string.real_open_failed), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun refusesWhileChargingAndWhenTheClipDoesNotAnswer() {
        val a = toolbox()
        clip.send(clip.battery(3, 80))                    // charging
        a.findViewById<View>(R.id.sitting_training_layout).performClick()
        // While the clip is charging, the tap shows a tip dialog and writes nothing, not even the
        // sync.
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        assertEquals(listOf<String>(), sent())
        // A battery frame not marked as charging closes the tip by itself, with no tap on it.
        clip.send(clip.battery(1, 80))
        assertTrue(!tip.isShowing)
        a.findViewById<View>(R.id.lux_test_layout).performClick()
        assertEquals(listOf("0A"), sent())
        idle(5000)                                        // no answer from the clip
        // The same timeout that shows the failure toast also writes 1900 after the sync.
        assertEquals(a.getString(R.string.real_open_failed), ShadowToast.getTextOfLatestToast())
        assertEquals("1900", sent().last())
        idle(2000)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun eyeExercisesDownloadsTheAudioOnceAndPlays() {
        val server = TestServer.start()
        // Every data source reports a 95000 ms duration with no preparation delay, so a player
        // prepares at once with a known length.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(95000, 0) }
        try {
            val music = File(Environment.getExternalStorageDirectory().path + "/eyeExercise.mp3")
            val a = Robolectric.buildActivity(EyeExercisesActivity::class.java).setup().get()
            val loading = ShadowDialog.getLatestDialog()
            // Each poll advances the looper by 50 ms and reports whether the loading dialog has
            // closed, which marks the end of the download.
            assertTrue(TestServer.idleUntil(BooleanSupplier { idle(50); !loading.isShowing }))
            assertTrue(music.length() > 0)
            val bar = a.findViewById<SeekBar>(R.id.musicSeekBar)
            // The bar's maximum is the duration in milliseconds, 95000.
            assertEquals(95000, bar.max)
            a.findViewById<Button>(R.id.btn_start_music).performClick()
            idle(1000)
            assertTrue(a.mediaPlayer!!.isPlaying)
            assertEquals(R.mipmap.btn_stop1, shadowOf(a.findViewById<Button>(R.id.btn_start_music).background).createdFromResId)
            // The label ends in the total time: 95000 ms is 95 s, written 01:35.
            assertTrue(a.findViewById<TextView>(R.id.music_time_txt).text.endsWith("/01:35"))
            a.findViewById<Button>(R.id.btn_start_music).performClick()
            // The second tap pauses the same player rather than dropping it, since mediaPlayer is
            // still non-null here.
            assertTrue(!a.mediaPlayer!!.isPlaying)
        } finally {
            server.stop()
        }
    }

    @Test
    fun eyeExercisesWithoutNetworkOrStorageDoesNotCrash() {
        val music = File(Environment.getExternalStorageDirectory().path + "/eyeExercise.mp3")
        // Media info exists only while the audio file does, so a player set on a missing file gets
        // none.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> if (music.exists()) ShadowMediaPlayer.MediaInfo(95000, 0) else null }
        TestServer.start().stop()                                         // no network: nothing answers
        failedDownload(music)
        val server = TestServer.start()
        try {
            Environment.getExternalStorageDirectory().deleteRecursively()  // nowhere to save the audio
            // Second failure: the server answers, but external storage is gone, so the audio has
            // nowhere to be written.
            failedDownload(music)
        } finally {
            server.stop()
        }
    }

    /** Play tapped while the audio downloads and after the download failed: the loading dialog goes, no player, no file. */
    private fun failedDownload(music: File) {
        val a = Robolectric.buildActivity(EyeExercisesActivity::class.java).setup().get()
        a.findViewById<Button>(R.id.btn_start_music).performClick()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(TestServer.idleUntil(BooleanSupplier { idle(50); !loading.isShowing }))
        // Half a second more lets any work that follows the failed download finish before Play is
        // tapped again.
        idle(500)
        a.findViewById<Button>(R.id.btn_start_music).performClick()
        // With no file there must be no player, and the second tap must not create one.
        assertNull(a.mediaPlayer)
        assertTrue(!music.exists())
    }
}
