/*
 * Lets the user turn vibration reminders on or off and pick one of five strengths, storing both
 * through SPUtil and posting each change on EventBus as a BluetoothMsg with action
 * ACTION_PUSH_VIBRATION. onCreate loads the stored state and intensity, places the seek bar, then
 * wires the toggle, seek bar and buttons. Each send is followed by a wait dialog and a scheduled
 * writeTimeout. getDataEvent handles the write-result events that come back on the same bus and
 * closes the dialog one second later. onDestroy unregisters from the bus and clears the handler.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BaseConfig
import com.pelrorix.module_utils.utils.SPUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RemindP1Activity : BaseActivity() {
    /**
     * Four-character state prefix: "0001" when reminders are enabled, "0000" when disabled;
     * saveProgress reloads it from SPUtil before each seek-bar send.
     */
    private var shakeOpenState: String? = null
    /**
     * Four-character intensity code, one of the five written by saveProgress; the toggle listener
     * reads it back from SPUtil before each send.
     */
    private var shakeIntensity: String? = null
    /**
     * Fixed tail appended to every vibration message after the state and intensity codes.
     */
    private var shakeData: String? = null
    // Starts as a dialog that is never shown, so write results before any setting find nothing to
    // close; each showWaitDialog call gives it a new dialog.
    private lateinit var waitProgressDialog: CustomProgressDialog

    // Timeout: dismisses the wait dialog and reports failure if no write result arrived
    var writeTimeout: Runnable = object : Runnable {
        override fun run() {
            if (waitProgressDialog.isShowing) {
                waitProgressDialog.dismiss()
                Toast.makeText(this@RemindP1Activity, getString(R.string.setting_faile), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Created with no looper argument during construction; it runs writeTimeout and the delayed
     * dismissals posted from the UI and event callbacks.
     */
    var handle: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind_p1)

        EventBus.getDefault().register(this)
        // The defaults apply when nothing has been stored yet: reminders on, and the middle
        // intensity, which matches the LEVEL default of 2 used in saveProgress.
        shakeOpenState = SPUtil.get(this, "SHAKE_OPEN_STATE", "0001") as String
        shakeIntensity = SPUtil.get(this, "SHAKE_INTENSITY", "008C") as String
        // A message is the state, then the intensity, then this tail; with both defaults it is
        // "0001" + "008C" + "019000050BB8002D" = "0001008C019000050BB8002D".
        shakeData = "019000050BB8002D"
        // Positions the bar from the stored intensity before initView attaches the listeners.
        initProgress()
        initView()
        waitProgressDialog = CustomProgressDialog(this)
    }

    private fun initProgress() {
        // Maps each of the five intensity codes to bar positions 0 to 4; any other stored string
        // leaves the bar at its layout position.
        when (SPUtil.get(this, "SHAKE_INTENSITY", "008C") as String) {
            "0050" -> findViewById<SeekBar>(R.id.seekBar).progress = 0
            "0078" -> findViewById<SeekBar>(R.id.seekBar).progress = 1
            "008C" -> findViewById<SeekBar>(R.id.seekBar).progress = 2
            "00AA" -> findViewById<SeekBar>(R.id.seekBar).progress = 3
            "00C8" -> findViewById<SeekBar>(R.id.seekBar).progress = 4
        }
    }

    private fun initView() {
        // Only the exact string "0001" counts as enabled, and the strength panel is shown or
        // hidden to match.
        findViewById<ToggleButton>(R.id.toggle_remind).isChecked = (SPUtil.get(this, "SHAKE_OPEN_STATE", "0001") == "0001")
        if (findViewById<ToggleButton>(R.id.toggle_remind).isChecked) {
            findViewById<TextView>(R.id.txt_remind).text = "允许提醒"
            findViewById<LinearLayout>(R.id.relative).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txt_remind).text = "禁止提醒"
            findViewById<LinearLayout>(R.id.relative).visibility = View.GONE
        }
        // Each flip saves the new state, sends the new state plus the stored intensity plus
        // shakeData, updates the label and panel, and opens the wait dialog.
        findViewById<ToggleButton>(R.id.toggle_remind).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                shakeIntensity = SPUtil.get(this@RemindP1Activity, "SHAKE_INTENSITY", "008C") as String
                if (isChecked) {
                    SPUtil.put(this@RemindP1Activity, "SHAKE_OPEN_STATE", "0001")
                    // The intensity is upper-cased before sending; for example, with "00aa"
                    // stored, turning on sends "000100AA019000050BB8002D".
                    val msg = "0001" + shakeIntensity!!.toUpperCase() + shakeData
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", msg))
                    findViewById<TextView>(R.id.txt_remind).text = "允许提醒"
                    findViewById<LinearLayout>(R.id.relative).visibility = View.VISIBLE
                    showWaitDialog()
                } else {
                    SPUtil.put(this@RemindP1Activity, "SHAKE_OPEN_STATE", "0000")
                    val msg = "0000" + shakeIntensity!!.toUpperCase() + shakeData
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", msg))
                    findViewById<TextView>(R.id.txt_remind).text = "禁止提醒"
                    findViewById<LinearLayout>(R.id.relative).visibility = View.GONE
                    showWaitDialog()
                }
            }
        })
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Sends only when the finger lifts, so dragging across several positions produces a
            // single message.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                saveProgress(false)
            }
        })
        findViewById<ImageButton>(R.id.reminder_title_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<Button>(R.id.shake_taste).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passing true resends the strength at the current position even when it matches
                // the stored level.
                saveProgress(true)
            }
        })
    }

    private fun showWaitDialog() {
        // Replaces the dialog reference, so later isShowing checks see only the newest dialog;
        // each call also queues another 10-second writeTimeout.
        waitProgressDialog = CustomProgressDialog.show(this, getString(R.string.setting))
        handle.postDelayed(writeTimeout, 10000)
    }

    private fun saveProgress(taste: Boolean) {
        shakeOpenState = SPUtil.get(this, "SHAKE_OPEN_STATE", "0001") as String
        // A message is sent only when the bar position differs from the stored level (default 2,
        // the position of the default intensity "008C").
        // Passing taste forces a resend at the current position even when nothing changed.
        if (SPUtil.get(this, BaseConfig.Key.LEVEL, 2) != findViewById<SeekBar>(R.id.seekBar).progress || taste) {
            // Each branch saves the code for its position, sends it with the stored state, and
            // records the position as LEVEL so the next comparison sees it. For example, position
            // 3 with state "0000" sends "000000AA019000050BB8002D".
            when (findViewById<SeekBar>(R.id.seekBar).progress) {
                0 -> {
                    SPUtil.put(this, "SHAKE_INTENSITY", "0050")
                    var msg = shakeOpenState + "0050" + shakeData
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", msg))
                    SPUtil.put(this, BaseConfig.Key.LEVEL, 0)
                    showWaitDialog()
                }
                1 -> {
                    SPUtil.put(this, "SHAKE_INTENSITY", "0078")
                    var msg = shakeOpenState + "0078" + shakeData
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", msg))
                    SPUtil.put(this, BaseConfig.Key.LEVEL, 1)
                    showWaitDialog()
                }
                2 -> {
                    SPUtil.put(this, "SHAKE_INTENSITY", "008C")
                    var msg = shakeOpenState + "008C" + shakeData
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", msg))
                    SPUtil.put(this, BaseConfig.Key.LEVEL, 2)
                    showWaitDialog()
                }
                3 -> {
                    SPUtil.put(this, "SHAKE_INTENSITY", "00AA")
                    var msg = shakeOpenState + "00AA" + shakeData
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", msg))
                    SPUtil.put(this, BaseConfig.Key.LEVEL, 3)
                    showWaitDialog()
                }
                4 -> {
                    SPUtil.put(this, "SHAKE_INTENSITY", "00C8")
                    var msg = shakeOpenState + "00C8" + shakeData
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", msg))
                    SPUtil.put(this, BaseConfig.Key.LEVEL, 4)
                    showWaitDialog()
                }
            }
        }
    }

    override fun onDestroy() {
        // This matches the register call in onCreate, so no events are delivered to a destroyed
        // activity; the pending timeout and dismissals are dropped with it.
        EventBus.getDefault().unregister(this)
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the dialog and Toast can be used directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_WRITE_SUCCESS" -> {
                // Results that arrive while no dialog is showing are ignored.
                if (waitProgressDialog.isShowing) {
                    // The dialog stays up one more second before closing.
                    handle.postDelayed(object : Runnable {
                        override fun run() {
                            waitProgressDialog.dismiss()
                        }
                    }, 1000)
                    // The pending timeout is cancelled right away, so it cannot report a failure
                    // for a write that succeeded.
                    handle.removeCallbacks(writeTimeout)
                }
            }
            "ACTION_WRITE_FAILE" -> {
                // On failure, the message appears after the same one-second delay, once the dialog
                // has closed.
                if (waitProgressDialog.isShowing) {
                    handle.postDelayed(object : Runnable {
                        override fun run() {
                            waitProgressDialog.dismiss()
                            Toast.makeText(this@RemindP1Activity, getString(R.string.setting_faile), Toast.LENGTH_SHORT).show()
                        }
                    }, 1000)
                }
            }
            else -> {}
        }
    }
}
