/*
 * Shows a timed progress screen and then opens the next main screen. onCreate builds five colour
 * and image styles, picks one at random for the image and the bar, and sets the bar maximum to the
 * stored DATA_PAGE value times 9. An AsyncTask then advances the bar one step every 500 ms up to
 * that maximum. When it finishes, it starts MainActivity or MainP1Activity depending on the stored
 * TYPE, then finishes this activity. Pressing back twice within two seconds closes the Bluetooth
 * GATT connection and ends the process.
 */
package com.pelrorix.module_main

import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.ProgressUIStyle
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import java.util.Timer
import java.util.TimerTask

class UpdateDataActivity : BaseActivity() {

    /**
     * Filled by initListData; initViews then reads it by index, so it must hold five styles before
     * initViews runs.
     */
    private val list: MutableList<ProgressUIStyle> = mutableListOf()

    private var dataPage: Int = 0

    private var rand: Int = 0
    private var listLength: Int = 0

    private lateinit var update: updatePB

    /**
     * Total number of progress steps. With the default of 3 pages it is 27, and the task publishes
     * 28 values (0 through 27), taking about 14 seconds.
     */
    internal var sum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_data)

        // Must run before initViews, which indexes into list.
        initListData()

        dataPage = SPUtil.get(baseContext, "DATA_PAGE", 3) as Int

        initViews()

        // sum is 0 on every new instance, so the maximum is set on each creation. A stored page
        // count of 0 keeps it at 0, and the task then publishes a single step.
        if (sum == 0) {
            sum = dataPage * 9
            findViewById<ProgressBar>(R.id.progressBar).max = sum
            Log.e("progress", "$sum")
        }

        update = updatePB()
        update.execute()
    }

    private inner class updatePB : AsyncTask<Int, Int, String>() {

        override fun doInBackground(vararg params: Int?): String {

            var str: String? = "null"

            // The range is inclusive, so there are sum + 1 iterations, each followed by a 500 ms
            // sleep.
            for (i in 0..sum) {

                // Checked on every step so that cancel(true) from onDestroy ends the loop. A
                // cancelled AsyncTask calls onCancelled instead of onPostExecute, so no navigation
                // happens afterwards.
                if (isCancelled)
                    return str!!

                publishProgress(i)
                SystemClock.sleep(500)
            }

            return str!!
        }

        override fun onProgressUpdate(vararg progress: Int?) {

            // Progress values already queued before cancellation are ignored.
            if (isCancelled)
                return

            findViewById<ProgressBar>(R.id.progressBar).progress = progress[0]!!
        }

        override fun onPostExecute(result: String) {

            findViewById<TextView>(R.id.tv_showText).text = getString(R.string.update_success)

            // A TYPE of 2 opens MainActivity; any other value, including the default 0, opens
            // MainP1Activity.
            if (SPUtil.get(this@UpdateDataActivity, "TYPE", 0) as Int == 2) {
                startActivity(Intent(this@UpdateDataActivity, MainActivity::class.java))
            } else {
                startActivity(Intent(this@UpdateDataActivity, MainP1Activity::class.java))
            }
            // Removes this screen, so back from the next activity does not return to it.
            finish()
        }
    }

    override fun getTokenEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_TOKEN_NOUSE" -> {

            }
        }
    }

    override fun onDestroy() {

        // Passing true interrupts the thread, which also wakes it from SystemClock.sleep; the loop
        // then exits on its isCancelled check.
        update.cancel(true)
        super.onDestroy()
    }

    private fun initViews() {

        listLength = list.size
        // Math.random() lies in [0, 1), so the result is 0 through 4, one index per style. For
        // example, 0.73 × 5 = 3.65 becomes 3.
        rand = (Math.random() * 5).toInt()

        findViewById<ImageView>(R.id.img_show).setBackgroundResource(list[rand].imgBackGround)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // A horizontal ClipDrawable with Gravity.START reveals the colour from the start edge in
        // proportion to the drawable's level, which the ProgressBar sets from its progress.
        progressBar.progressDrawable = ClipDrawable(ColorDrawable(list[rand].progressColor), Gravity.START, ClipDrawable.HORIZONTAL)
    }

    private fun initListData() {
        list.add(0, ProgressUIStyle(resources.getColor(R.color.outdoorColor), R.mipmap.part1))
        list.add(1, ProgressUIStyle(resources.getColor(R.color.lightColor), R.mipmap.part2))
        list.add(2, ProgressUIStyle(resources.getColor(R.color.angleColor), R.mipmap.part3))
        list.add(3, ProgressUIStyle(resources.getColor(R.color.distanceColor), R.mipmap.part4))
        list.add(4, ProgressUIStyle(resources.getColor(R.color.readTimeColor), R.mipmap.part5))
    }

    /**
     * Returns false for every key, back included, after handling back here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    /**
     * Set true by the first back press and reset to false by the timer 2000 ms later. A second
     * press while it is true exits.
     */
    private var isExit: Boolean? = false

    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val tExit = Timer()
            // Runs on the Timer's own thread; cancelling inside the task ends that thread after
            // the reset.
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    tExit.cancel()
                }
            }, 2000)
        } else {
            // The GATT connection is closed before the activity finishes and System.exit ends the
            // whole process.
            BluetoothLeService.bleManager.closeBluetoothGatt()
            finish()
            System.exit(0)
        }
    }

}
