/*
 * Shows live ambient light from the device. Each ACTION_UPDATE_REAL_TIME_UI event adds a capped
 * lux value to a rolling list drawn by RealLuxChart, sets a weak, normal or strong text, and plays
 * an alpha animation with a new background image when the level changes. A loading dialog is
 * created at start and dismissed on the first reading or on disconnect. A disconnect shows a
 * dialog whose button finishes the page, and leaving the page posts ACTION_CLOSE_REAL_TIME.
 */
package com.pelrorix.module_toolbox

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.WindowManager
import android.view.animation.AnimationUtils

import com.pelrorix.module_utils.CustomizeView.NoWareProgressDialog
import com.pelrorix.module_utils.CustomizeView.chart.RealLuxChart
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import kotlinx.android.synthetic.main.activity_real_lux.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 光照环境检测页面(实时)
 */
class RealLuxActivity : BaseActivity() {
    private val REAL_LUX_WEAK = 1
    private val REAL_LUX_NORMAL = 2
    private val REAL_LUX_STRONG = 3
    /**
     * Level of the latest reading, always one of the three constants above.
     */
    private var last_lux = 0
    /**
     * Created in initView; checkPelrorix keeps it at no more than 7 values, each capped at 1000.
     */
    lateinit var luxList: MutableList<Int>
    private var noWareProgressDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_lux)
        EventBus.getDefault().register(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initView()
        noWareProgressDialog = NoWareProgressDialog.createLoadingDialog(this)
    }

    /**
     * The level currently shown. It starts at 0, which matches no constant, so the first reading
     * always plays the animation.
     */
    private var tag_lux = 0

    /**
     * Starts the alpha animation, then after 500 ms stops it and sets the image for the given
     * level; a type outside the three constants only plays the animation.
     */
    private fun playLuxAnim(type: Int) {
        val anim = AnimationUtils.loadAnimation(this, R.anim.alpha_amin)
        lux_anim_img.startAnimation(anim)
        if (type == REAL_LUX_WEAK) {
            Handler().postDelayed({
                lux_anim_img.clearAnimation()
                lux_anim_img.setImageResource(R.mipmap.bg_lux_1)
            }, 500)
        } else if (type == REAL_LUX_NORMAL) {
            Handler().postDelayed({
                lux_anim_img.clearAnimation()
                lux_anim_img.setImageResource(R.mipmap.bg_lux_2)
            }, 500)
        } else if (type == REAL_LUX_STRONG) {
            Handler().postDelayed({
                lux_anim_img.clearAnimation()
                lux_anim_img.setImageResource(R.mipmap.bg_lux_3)
            }, 500)
        }
    }

    private fun initView() {
        luxList = ArrayList()
        lux_train_turn_back.setOnClickListener { finish() }
    }

    /**
     * 更新服务反馈的UI
     *
     * @param msg 传递的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(msg: BleDataEvent) {
        when (msg.action) {
            BleDataEvent.ACTION_UPDATE_REAL_TIME_UI -> checkPelrorix(msg)
        }
    }

    /**
     * 服务器断开连接/蓝牙断开连接
     *
     * @param msg 传递的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun disConnect(msg: BluetoothMsg) {
        when (msg.action) {
            "ACTION_BLE_DEVICE_DISCONNECTED" -> {
                // The loading dialog is closed before the non-cancelable disconnect dialog
                // appears.
                if (noWareProgressDialog!!.isShowing) {
                    noWareProgressDialog!!.dismiss()
                }

                AlertDialog.Builder(this@RealLuxActivity)
                        .setTitle(getString(R.string.connect_failed))
                        .setMessage(getString(R.string.confirm_is_connect))
                        .setPositiveButton(getString(R.string.sure)) { _, _ ->
                            finish()
                        }.setCancelable(false)
                        .show()
            }
        }
    }

    private fun checkPelrorix(msg: BleDataEvent) {
        val y = msg.y
        val z = msg.z
        val x = msg.x
        val roll = Math.atan(x / Math.sqrt(y * y.toDouble() + z * z.toDouble())) * 180 / Math.PI
        if (noWareProgressDialog!!.isShowing) {
            noWareProgressDialog!!.dismiss()
        }
        // The oldest value is removed before adding, so the list peaks at 7: size 6 grows to 7,
        // and size 7 drops to 6 and grows back to 7.
        if (luxList.size > 6) {
            luxList.removeAt(0)
        }
        // Only the chart value is capped; for example, 1500 is stored as 1000, while the level
        // text below still uses the raw 1500.
        if (msg.lux > 1000) {
            luxList.add(1000)
        } else {
            luxList.add(msg.lux)
        }
        // Below 200 is weak, above 400 is strong, and 200 to 400 inclusive is normal; for example,
        // 400 is normal and 401 is strong.
        if (msg.lux < 200) {
            lux_tip.text = getString(R.string.real_lux_weak)
            last_lux = REAL_LUX_WEAK
        } else if (msg.lux > 400) {
            lux_tip.text = getString(R.string.real_lux_strong)
            last_lux = REAL_LUX_STRONG
        } else {
            lux_tip.text = getString(R.string.real_lux_normal)
            last_lux = REAL_LUX_NORMAL
        }
        // The animation runs only when the level changes, not on every reading.
        if (tag_lux != last_lux) {
            playLuxAnim(last_lux)
            tag_lux = last_lux
        }
        read_lux_chart.setDataList(luxList)
    }

    override fun onDestroy() {
        // Closes real-time mode when the page goes away, before unregistering from EventBus.
        EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"))
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }
}
