/*
 * Shows and edits the device's vibration reminder: an on/off toggle, a five-stop strength bar and
 * a three-stop sensitivity bar, each restored from SPUtil preferences. Each change is stored
 * locally, sent as a BluetoothMsg over EventBus and covered by a wait dialog. getDataEvent takes
 * the device's answers on the main thread and closes the dialogs, while writeTimeout reports a
 * failure if no answer closes the dialog within 10 seconds. Every vibration command is the
 * open-state code, then the intensity code, then the fixed shake_data tail, so those fields must
 * hold current values whenever a command is built.
 */
package com.pelrorix.module_setting

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.CustomSeekBar
import com.pelrorix.module_utils.CustomizeView.RemindDialog
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RemindActivity : BaseActivity() {
    /**
     * Fixed tail added after the open state and intensity in every ACTION_PUSH_VIBRATION command;
     * it is set once in onCreate and never changed.
     */
    private var shake_data: String? = null
    /**
     * "0001" while reminders are on and "0000" while off, kept equal to the SHAKE_OPEN_STATE
     * preference; it is the first field of every vibration command.
     */
    private var shake_open_state: String? = null
    /**
     * Four-character intensity code for one of the five strength stops. The strength bar writes
     * new codes only to SPUtil, not to this field, so the toggle listener reads the preference
     * again before it builds a command.
     */
    private var shake_intensity: String? = null
    /**
     * Help dialog opened by the remind_show_dialog button; it is created once in initView and
     * reused on each click.
     */
    private lateinit var dialog: Dialog
    private lateinit var getProgressDialog: CustomProgressDialog
    /**
     * Starts as a dialog that is never shown, so write results before any setting find nothing to
     * close; each showWaitDialog call gives it a new dialog.
     */
    private lateinit var waitProgressDialog: CustomProgressDialog
    // Reports a failed setting if the wait dialog is still open when the timeout runs out
    var writeTimeout = Runnable {
        if (waitProgressDialog.isShowing) {
            waitProgressDialog.dismiss()
            Toast.makeText(this@RemindActivity, getString(R.string.setting_faile), Toast.LENGTH_SHORT)
                .show()
        }
    }
    /**
     * Created while the activity is built on the main thread, so its posts run there. It carries
     * writeTimeout and the delayed dismissals, and onDestroy clears all of them.
     */
    var handle = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before the read request at the end of onCreate lets the answer reach
        // getDataEvent.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_remind_acticity)
        // With nothing stored, the screen starts switched on at the middle strength, "008C", which
        // is stop 2 of the strength bar.
        shake_open_state = SPUtil[this@RemindActivity, "SHAKE_OPEN_STATE", "0001"] as String
        shake_intensity = SPUtil[this@RemindActivity, "SHAKE_INTENSITY", "008C"] as String
        shake_data = "019000050BB8002D"
        // initProgress must run before initView: when reminders are off, initView sets both bars
        // to 0, which replaces the stored positions that initProgress has just restored.
        initProgress()
        initView()
        waitProgressDialog = CustomProgressDialog(this)
        // Asks the clip for its reminder mode; its answer closes this dialog and moves the bar.
        getProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        EventBus.getDefault().post(BluetoothMsg("ACTION_GET_VIBRATION_DETECT"))
    }

    private fun initView() {
        // The state is set before the listener is attached further down, so restoring it sends no
        // command to the device.
        findViewById<ToggleButton>(R.id.toggle_remind).setChecked("0001" == shake_open_state)
        dialog = RemindDialog.CreateRemindDialog(this)
        // When on, the bars take touches; when off, they are disabled, set to 0 and covered by
        // coverLayer. The on branch leaves coverLayer as the layout sets it.
        if (findViewById<ToggleButton>(R.id.toggle_remind).isChecked) {
            findViewById<TextView>(R.id.txt_remind).setText(R.string.remind_toggle_on)
            findViewById<CustomSeekBar>(R.id.strength_seekBar).setIsEnable(true)
            findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setIsEnable(true)
        } else {
            findViewById<TextView>(R.id.txt_remind).setText(R.string.remind_toggle_off)
            findViewById<CustomSeekBar>(R.id.strength_seekBar).setIsEnable(false)
            findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setIsEnable(false)
            findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(0)
            findViewById<CustomSeekBar>(R.id.strength_seekBar).setProgress(0)
            findViewById<View>(R.id.coverLayer).setVisibility(View.VISIBLE)
        }
        findViewById<ImageView>(R.id.remind_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.remind_show_dialog).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.show()
            }
        })
        findViewById<ToggleButton>(R.id.toggle_remind).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Read again here because a strength touch may have stored a new code since
                // onCreate without changing this field.
                shake_intensity = SPUtil[this@RemindActivity, "SHAKE_INTENSITY", "008C"] as String
                if (isChecked) {
                    SPUtil.put(this@RemindActivity, "SHAKE_OPEN_STATE", "0001")
                    shake_open_state = "0001"
                    // Example: switching on with "008C" stored builds "0001" + "008C" +
                    // shake_data, the 24-character command "0001008C019000050BB8002D". toUpperCase
                    // keeps the intensity in capitals even if a lower-case code was stored.
                    val cmd = "0001" + shake_intensity.toString().toUpperCase() + shake_data
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", cmd))
                    findViewById<TextView>(R.id.txt_remind).setText(R.string.remind_toggle_on)
                    showWaitDialog()
                    findViewById<CustomSeekBar>(R.id.strength_seekBar).setIsEnable(true)
                    findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setIsEnable(true)
                    findViewById<View>(R.id.coverLayer).setVisibility(View.INVISIBLE)
                    // The bars were set to 0 when the reminder was switched off; calling
                    // initProgress again moves them back to the stored strength and sensitivity
                    // and attaches their touch listeners again.
                    initProgress()
                } else {
                    SPUtil.put(this@RemindActivity, "SHAKE_OPEN_STATE", "0000")
                    shake_open_state = "0000"
                    val cmd = "0000" + shake_intensity.toString().toUpperCase() + shake_data
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", cmd))
                    findViewById<TextView>(R.id.txt_remind).setText(R.string.remind_toggle_off)
                    showWaitDialog()
                    findViewById<CustomSeekBar>(R.id.strength_seekBar).setIsEnable(false)
                    findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setIsEnable(false)
                    findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(0)
                    findViewById<CustomSeekBar>(R.id.strength_seekBar).setProgress(0)
                    findViewById<View>(R.id.coverLayer).setVisibility(View.VISIBLE)
                }
            }
        })
    }

    private fun initProgress() {
        val storedIntensity = SPUtil[this, "SHAKE_INTENSITY", "008C"] as String
        Log.e("test", storedIntensity)
        // Five entries give the strength bar five stops, 0 to 4, but only stops 0, 2 and 4 have
        // labels; the blank strings leave stops 1 and 3 without one.
        val strengths: MutableList<String> = ArrayList()
        strengths.add(getString(R.string.strength_weak))
        strengths.add("")
        strengths.add(getString(R.string.strength_mid))
        strengths.add("")
        strengths.add(getString(R.string.strength_strong))
        // Three stops: 0 for easy, 1 for mid and 2 for strict, matched to SHAKE_TIME values 5, 4
        // and 3.
        val sensitivitys: MutableList<String> = ArrayList()
        sensitivitys.add(getString(R.string.sensitivity_easy))
        sensitivitys.add(getString(R.string.sensitivity_mid))
        sensitivitys.add(getString(R.string.sensitivity_strict))
        findViewById<CustomSeekBar>(R.id.strength_seekBar).initData(strengths)
        findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).initData(sensitivitys)
        // The mapping is 5 to stop 0, 4 to stop 1 and 3 to stop 2; with nothing stored, 3 gives
        // stop 2. Any other stored value leaves the bar where initData put it.
        val time = SPUtil[this, "SHAKE_TIME", 3]
        if (time == 5) {
            findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(0)
        } else if (time == 4) {
            findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(1)
        } else if (time == 3) {
            findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(2)
        }
        findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setResponseOnTouch(object :
            CustomSeekBar.ResponseOnTouch {
            override fun onTouchResponse(index: Int) {
                // Nothing is stored or sent while the device is disconnected; the touch only
                // brings up the toast.
                if (BluetoothLeService.bleManager.isConnected) {
                    when (index) {
                        0 -> {
                            // A SHAKE_TIME never stored counts as 3, the position the bar starts
                            // from, so only touching another position stores and sends.
                            if (SPUtil[this@RemindActivity, "SHAKE_TIME", 3] != 5) {
                                // Example: touching stop 1 while 3 is stored saves 4 and posts
                                // "0400". Touching stop 1 again finds 4 stored, so it sends
                                // nothing.
                                SPUtil.put(this@RemindActivity, "SHAKE_TIME", 5)
                                EventBus.getDefault()
                                    .post(BluetoothMsg("ACTION_PUSH_VIBRATION_DETECT", "0500"))
                                showWaitDialog()
                            }
                        }
                        1 -> {
                            if (SPUtil[this@RemindActivity, "SHAKE_TIME", 3] != 4) {
                                SPUtil.put(this@RemindActivity, "SHAKE_TIME", 4)
                                EventBus.getDefault()
                                    .post(BluetoothMsg("ACTION_PUSH_VIBRATION_DETECT", "0400"))
                                showWaitDialog()
                            }
                        }
                        2 -> {
                            if (SPUtil[this@RemindActivity, "SHAKE_TIME", 3] != 3) {
                                // In this case the post comes before the store, but both finish
                                // before showWaitDialog, so the result is the same as in the other
                                // two cases.
                                EventBus.getDefault()
                                    .post(BluetoothMsg("ACTION_PUSH_VIBRATION_DETECT", "0300"))
                                SPUtil.put(this@RemindActivity, "SHAKE_TIME", 3)
                                showWaitDialog()
                            }
                        }
                    }
                } else {
                    Toast.makeText(
                        this@RemindActivity,
                        getString(R.string.has_disconnect_device),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
        // The codes go up with the stop: "0050" is stop 0 and "00C8" is stop 4. A stored code not
        // in this list leaves the bar unchanged.
        when (SPUtil[this, "SHAKE_INTENSITY", "008C"] as String) {
            "0050" -> findViewById<CustomSeekBar>(R.id.strength_seekBar).setProgress(0)
            "006E" -> findViewById<CustomSeekBar>(R.id.strength_seekBar).setProgress(1)
            "008C" -> findViewById<CustomSeekBar>(R.id.strength_seekBar).setProgress(2)
            "00AA" -> findViewById<CustomSeekBar>(R.id.strength_seekBar).setProgress(3)
            "00C8" -> findViewById<CustomSeekBar>(R.id.strength_seekBar).setProgress(4)
        }
        findViewById<CustomSeekBar>(R.id.strength_seekBar).setResponseOnTouch(object :
            CustomSeekBar.ResponseOnTouch {
            override fun onTouchResponse(index: Int) {
                // Given a value only in a branch that sends a command; touching the current stop
                // leaves it unused.
                var cmd: String
                if (BluetoothLeService.bleManager.isConnected) {
                    when (index) {
                        0 -> {
                            // Same rule as for sensitivity: no stored intensity counts as "008C",
                            // where the bar starts. A repeated touch on the current position
                            // sends nothing.
                            if (SPUtil[this@RemindActivity, "SHAKE_INTENSITY", "008C"] != "0050") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "0050")
                                // Keeps the current on/off field and changes only the intensity.
                                // Example: while on, stop 0 sends "0001" + "0050" + shake_data.
                                // The codes are written in capitals, so no toUpperCase is needed
                                // here.
                                cmd = shake_open_state + "0050" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", cmd))
                                showWaitDialog()
                            }
                        }
                        1 -> {
                            if (SPUtil[this@RemindActivity, "SHAKE_INTENSITY", "008C"] != "006E") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "006E")
                                cmd = shake_open_state + "006E" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", cmd))
                                showWaitDialog()
                            }
                        }
                        2 -> {
                            if (SPUtil[this@RemindActivity, "SHAKE_INTENSITY", "008C"] != "008C") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "008C")
                                cmd = shake_open_state + "008C" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", cmd))
                                showWaitDialog()
                            }
                        }
                        3 -> {
                            if (SPUtil[this@RemindActivity, "SHAKE_INTENSITY", "008C"] != "00AA") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "00AA")
                                cmd = shake_open_state + "00AA" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", cmd))
                                showWaitDialog()
                            }
                        }
                        4 -> {
                            if (SPUtil[this@RemindActivity, "SHAKE_INTENSITY", "008C"] != "00C8") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "00C8")
                                cmd = shake_open_state + "00C8" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", cmd))
                                showWaitDialog()
                            }
                        }
                    }
                } else {
                    Toast.makeText(
                        this@RemindActivity,
                        getString(R.string.has_disconnect_device),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * A new dialog is shown on each call, and a new copy of writeTimeout is posted 10 seconds
     * later. handle.removeCallbacks in the success branch removes every pending copy at once.
     */
    private fun showWaitDialog() {
        waitProgressDialog = CustomProgressDialog.show(this, getString(R.string.setting))
        handle.postDelayed(writeTimeout, 10000)
    }

    /**
     * Runs on the main thread, so it can change views and dialogs directly. Actions other than the
     * three below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_HAS_GET_VIBRATION_DETECT" -> {
                // Acts only while the loading dialog from onCreate is still open, so a later
                // repeat of this answer does nothing. One second later it closes the dialog and
                // sets the sensitivity bar from SHAKE_TIME as stored at that moment; it does not
                // read the event itself.
                if (getProgressDialog.isShowing) {
                    handle.postDelayed(object : Runnable {
                        override fun run() {
                            getProgressDialog.dismiss()
                            val time = SPUtil[this@RemindActivity, "SHAKE_TIME", 3]
                            if (time == 5) {
                                findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(0)
                            } else if (time == 4) {
                                findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(1)
                            } else if (time == 3) {
                                findViewById<CustomSeekBar>(R.id.sensitivity_seekBar).setProgress(2)
                            }

                        }
                    }, 1000)

                }
            }
            "ACTION_WRITE_FAILE" -> {
                // The dialog closes and the toast shows one second later. writeTimeout stays
                // posted and counts on its own isShowing check, which is false once this dismissal
                // has run.
                if (waitProgressDialog.isShowing) {
                    handle.postDelayed(object : Runnable {
                        override fun run() {
                            waitProgressDialog.dismiss()
                            Toast.makeText(
                                this@RemindActivity,
                                getString(R.string.setting_faile),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }, 1000)
                }
            }
            "ACTION_WRITE_SUCCESS" -> {
                if (waitProgressDialog.isShowing) {
                    handle.postDelayed(object : Runnable {
                        override fun run() {
                            waitProgressDialog.dismiss()
                        }
                    }, 1000)
                    // The timeout is removed at once, while the dismissal waits one second, so
                    // writeTimeout cannot report a failure for a write that has already succeeded.
                    handle.removeCallbacks(writeTimeout)
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops events from reaching getDataEvent once destruction
        // begins; the pending timeout and dismissals are dropped with it.
        EventBus.getDefault().unregister(this)
        // A null token removes every pending Runnable: writeTimeout and any delayed dismissal or
        // bar update.
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
