/*
 * Shows live sitting posture from Bluetooth readings delivered over EventBus. Each
 * ACTION_UPDATE_REAL_TIME_UI event is routed by the stored TYPE setting to checkPelrorixP2 or
 * checkPelrorix. checkPelrorixP2 derives tilt from x/y/z with atan and uses proxy/10 as distance.
 * checkPelrorix derives tilt from the masked z with acos and maps distance through calibrated raw
 * thresholds. Both paths keep the latest seven angle and distance values for the two charts,
 * classify distance at 30 and 60 and tilt at ±15, and animate an image only when a class changes.
 * A device disconnect shows a blocking alert that closes the screen.
 */
package com.pelrorix.module_toolbox

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils

import com.pelrorix.module_utils.CustomizeView.NoWareProgressDialog
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlinx.android.synthetic.main.activity_real_sit.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RealSitActivity : BaseActivity() {

    /**
     * Sliding windows fed to read_angle_chart and read_dis_chart; created in initView, and each
     * handler trims them to at most seven entries before the charts read them.
     */
    lateinit var angleList: MutableList<Int>
    lateinit var disList: MutableList<Int>
    /**
     * last_* hold the class computed from the current reading, tag_* the class last passed to
     * playAnim; tags start at 0, which matches no class, so the first reading always animates both
     * images.
     */
    private var last_proxy = 0
    private var last_angle = 0
    private var tag_angle = 0
    private var tag_proxy = 0
    /**
     * Raw proximity readings loaded from SPUtil in initView and used as band edges by proxyBand,
     * calTrueProx and proxy20Band; the bands only cover readings when the values fall from
     * proxy_20 down to proxy_60.
     */
    private var proxy_20 = 0
    private var proxy_30 = 0
    private var proxy_40 = 0
    private var proxy_50 = 0
    private var proxy_60 = 0
    /**
     * Distance classes are 1 to 3 and angle classes 4 to 6; playAnim tells the two apart by num <=
     * 3, so the numbering must keep that split.
     */
    private val REAL_DIS_NORMAL = 1
    private val REAL_DIS_CLOSE = 2
    private val REAL_DIS_FAR = 3
    private val REAL_ANGLE_NORMAL = 4
    private val REAL_ANGLE_LEFT = 5
    private val REAL_ANGLE_RIGHT = 6
    private var noWareProgressDialog: Dialog? = null
    /**
     * 2 selects checkPelrorixP2 and the 0 to 120 distance chart; any other value selects
     * checkPelrorix and a 0 to 60 chart.
     */
    var pelrorixType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_sit)
        EventBus.getDefault().register(this)
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Read before initView, which picks the chart scale from it.
        pelrorixType = SPUtil.get(this, "TYPE", 1) as Int
        initView()
    }

    private fun initView() {
        sit_real_back.setOnClickListener {
            finish()
        }
        angleList = ArrayList<Int>()
        disList = ArrayList<Int>()
        noWareProgressDialog = NoWareProgressDialog.createLoadingDialog(this)
        proxy_20 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_20_NUM", 0) as Int
        proxy_30 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_30_NUM", 0) as Int
        proxy_40 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_40_NUM", 0) as Int
        proxy_50 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_50_NUM", 0) as Int
        proxy_60 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_60_NUM", 0) as Int
        if (pelrorixType == 2){
            read_dis_chart.setMaxY(120)
            read_angle_chart.setAngle(15)
        }else {
            read_dis_chart.setMaxY(60)
            read_angle_chart.setAngle(15)
        }
    }

    override fun onDestroy() {
        // Posted while still registered; disConnect also takes BluetoothMsg but has no branch for
        // this action, so this screen does not react to it.
        EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"));
        EventBus.getDefault().unregister(this);
        super.onDestroy()
    }


    /**
     * Runs on the main thread because both handlers change views and playAnim creates Handlers on
     * the current thread's looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(msg: BleDataEvent) {
        when (msg.getAction()) {
            BleDataEvent.ACTION_UPDATE_REAL_TIME_UI -> {
                if (pelrorixType == 2){
                    checkPelrorixP2(msg)
                }else{
                    checkPelrorix(msg)
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun disConnect(msg: BluetoothMsg) {
        when (msg.getAction()) {
            "ACTION_BLE_DEVICE_DISCONNECTED" -> {
                // Hides the loading dialog first so it does not stay over the alert.
                if (noWareProgressDialog!!.isShowing())
                    noWareProgressDialog!!.dismiss()
                // Not cancelable, so the only way out is the button, which finishes the activity.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.connect_failed))
                    .setMessage(getString(R.string.confirm_is_connect))
                    .setPositiveButton(getString(R.string.sure),
                        object: DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                finish()
                            }
                        })
                    .setCancelable(false)
                    .show()
            }

        }
    }
    /**
     * Each angle is the elevation of one axis over the plane of the other two, in degrees, and
     * res_z is the z elevation carrying the sign of tanX. Example: x=10, y=0, z=10 gives tanZ=45
     * and tanX=45, so res_z=45, which selects LEFT.
     */
    private fun checkPelrorixP2(msg: BleDataEvent){
        val tanZ = Math.atan(msg.z / Math.sqrt((msg.x)*msg.x.toDouble() + (msg.y)*msg.y.toDouble())) * 180 / Math.PI
        val tanX = Math.atan(msg.x / Math.sqrt((msg.y)*msg.y.toDouble() + (msg.z)*msg.z.toDouble())) * 180 / Math.PI
        val tanY = Math.atan(msg.y / Math.sqrt((msg.x)*msg.x.toDouble() + (msg.z)*msg.z.toDouble())) * 180 / Math.PI
        val res_z = tanZ * (tanX / Math.abs(tanX))
        Log.e("xyz" , tanX.toString() +"+++"+ tanY.toString() +"+++"+ res_z.toString())
        // A negative tanX shows the loading dialog and leaves both lists unchanged; the charts
        // below are still redrawn with the previous values.
        if (tanX < 0){
            if (!noWareProgressDialog!!.isShowing()){
                noWareProgressDialog!!.show()
            }
        }else{
            if (noWareProgressDialog!!.isShowing()){
                noWareProgressDialog!!.dismiss()
            }
            // Drop the oldest value once more than six are held, so after the add each list has at
            // most seven.
            if (angleList.size > 6){
                angleList.removeAt(0)
            }
            if (disList.size > 6){
                disList.removeAt(0)
            }
            angleList.add((res_z).toInt())
            // Distance here is the raw proxy divided by 10 with integer division: proxy 295 gives
            // 29, which is close, and 605 gives 60, which is still normal.
            disList.add(msg.proxy / 10)
            last_proxy = if (msg.proxy / 10 < 30) REAL_DIS_CLOSE else if (msg.proxy / 10 > 60) REAL_DIS_FAR else REAL_DIS_NORMAL
            if (tag_proxy != last_proxy){
                playAnim(last_proxy)
                tag_proxy = last_proxy
            }
            // In this path a negative angle selects RIGHT. checkPelrorix uses the opposite sign,
            // so the card text below must follow the same convention as the image.
            last_angle = if (res_z < -15) REAL_ANGLE_RIGHT else if (res_z > 15) REAL_ANGLE_LEFT else REAL_ANGLE_NORMAL
            if (tag_angle != last_angle){
                playAnim(last_angle)
                tag_angle = last_angle
            }
            // Far takes precedence over any tilt; close is combined with the tilt side; otherwise
            // the tilt alone decides, and only a reading that is normal in both shows the mid tip.
            if (msg.proxy / 10 > 60){
                card_unhealthy_layout.visibility = View.INVISIBLE
                real_proxy_tip.visibility = View.VISIBLE
                real_proxy_tip.text = getString(R.string.real_dis_far)
            }else if (msg.proxy / 10 < 30){
                card_unhealthy_layout.visibility = View.VISIBLE
                real_proxy_tip.visibility = View.INVISIBLE
                card_unhealthy_txt.text = if (res_z < -15) getString(R.string.real_right_close) else if ((res_z) > 15) getString(R.string.real_left_close) else getString(R.string.real_close)
                Log.e("real_close", msg.proxy.toString())
            } else if (res_z < -15){
                card_unhealthy_layout.visibility = View.VISIBLE
                real_proxy_tip.visibility = View.INVISIBLE
                card_unhealthy_txt.text = getString(R.string.real_right)
            }
            else if (res_z > 15){
                card_unhealthy_layout.visibility = View.VISIBLE
                real_proxy_tip.visibility = View.INVISIBLE
                card_unhealthy_txt.text = getString(R.string.real_left)
            }
            else{
                card_unhealthy_layout.visibility = View.INVISIBLE
                real_proxy_tip.visibility = View.VISIBLE
                real_proxy_tip.text = getString(R.string.real_mid)
            }
        }

        read_angle_chart.setDataList(angleList)
        read_dis_chart.setDataList(disList)
    }
    /**
     * Fades the distance image for classes 1 to 3 and the angle image otherwise, then after 500 ms
     * clears the animation and sets the image for that class. Each call posts its own delayed
     * swap, so quick class changes queue several swaps that run in posting order.
     */
    private fun playAnim(num:Int){
        val animation = AnimationUtils.loadAnimation(this, R.anim.alpha_amin)
        if (num <=3)
            proxy_img.startAnimation(animation)
        else
            angle_img.startAnimation(animation)

        if (num == REAL_DIS_NORMAL){
            Handler().postDelayed({
                proxy_img.clearAnimation()
                proxy_img.setImageResource(R.mipmap.bg_sit_proxy_1)
            },500.toLong())
        } else if(num == REAL_DIS_CLOSE){
            Handler().postDelayed({
                proxy_img.clearAnimation()
                proxy_img.setImageResource(R.mipmap.bg_sit_proxy_2)
            },500.toLong())
        } else if (num == REAL_DIS_FAR){
            Handler().postDelayed({
                proxy_img.clearAnimation()
                proxy_img.setImageResource(R.mipmap.bg_sit_proxy_3)
            },500.toLong())
        } else if (num == REAL_ANGLE_NORMAL){
            Handler().postDelayed({
                angle_img.clearAnimation()
                angle_img.setImageResource(R.mipmap.bg_sit_angle_1)
            },500.toLong())
        } else if (num == REAL_ANGLE_LEFT){
            Handler().postDelayed({
                angle_img.clearAnimation()
                angle_img.setImageResource(R.mipmap.bg_sit_angle_2)
            },500.toLong())
        } else if (num == REAL_ANGLE_RIGHT){
            Handler().postDelayed({
                angle_img.clearAnimation()
                angle_img.setImageResource(R.mipmap.bg_sit_angle_3)
            },500.toLong())
        }
    }
    /**
     * Unlike the P2 path this always hides the loading dialog and has no branch that skips the
     * update.
     */
    private fun checkPelrorix(data: BleDataEvent) {
        calTrueY(data)
        // proxy_num comes from the calibrated bands: 15 to 19 above proxy_20, 21 to 60 between
        // thresholds, and 70 at or below proxy_60.
        val proxy_num = getTrueProxNum(data.proxy)
        Log.e("checkPelrorix",proxy_num.toString())
        // Formats with Locale.US so the decimal separator is '.', which toFloat needs; a default
        // locale with a decimal comma would make the parse throw.
        val dcf = DecimalFormat("######0.0", DecimalFormatSymbols(Locale.US))
        val res_z = dcf.format(calTrueZ(data)).toFloat()
        if (noWareProgressDialog!!.isShowing())
                    noWareProgressDialog!!.dismiss()
        if (angleList.size > 6){
            angleList.removeAt(0)
        }
        if (disList.size > 6){
            disList.removeAt(0)
        }
        angleList.add(res_z.toInt())
        disList.add(proxy_num.toInt())
        last_proxy = if (proxy_num < 30) REAL_DIS_CLOSE else if (proxy_num > 60) REAL_DIS_FAR else REAL_DIS_NORMAL
        if (tag_proxy != last_proxy){
            playAnim(last_proxy)
            tag_proxy = last_proxy
        }
        last_angle = if (res_z < -15) REAL_ANGLE_LEFT else if (res_z > 15) REAL_ANGLE_RIGHT else REAL_ANGLE_NORMAL
        if (tag_angle != last_angle){
            playAnim(last_angle)
            tag_angle = last_angle
        }
        if (proxy_num > 60){
            card_unhealthy_layout.visibility = View.INVISIBLE
            real_proxy_tip.visibility = View.VISIBLE
            real_proxy_tip.text = getString(R.string.real_dis_far)
        }else if (proxy_num < 30){
            card_unhealthy_layout.visibility = View.VISIBLE
            real_proxy_tip.visibility = View.INVISIBLE
            card_unhealthy_txt.text = if (res_z < -15) getString(R.string.real_left_close) else if (res_z > 15) getString(R.string.real_right_close) else getString(R.string.real_close)
        } else if(res_z < -15){
            card_unhealthy_layout.visibility = View.VISIBLE
            real_proxy_tip.visibility = View.INVISIBLE
            card_unhealthy_txt.text = getString(R.string.real_left)
        }
        else if (res_z > 15){
            card_unhealthy_layout.visibility = View.VISIBLE
            real_proxy_tip.visibility = View.INVISIBLE
            card_unhealthy_txt.text = getString(R.string.real_right)
        }
        else{
            card_unhealthy_layout.visibility = View.INVISIBLE
            real_proxy_tip.visibility = View.VISIBLE
            real_proxy_tip.text = getString(R.string.real_mid)
        }
        read_angle_chart.setDataList(angleList)
        read_dis_chart.setDataList(disList)
    }
    /*y轴修正*/
    private fun calTrueY(msg:BleDataEvent):Double{
        // Centres y on 32 and clamps it to -22..23, so the acos argument stays within about
        // -0.957..1 and never yields NaN; y=32 gives 0 degrees.
        val msg_Y = msg.y - 32
        val tmp_Y = if (msg_Y <= 23) {
            msg_Y
        } else {
            23
        }
        val msg_true_Y = if (tmp_Y < -22) {
            -22
        } else {
            tmp_Y
        }
        return Math.acos(msg_true_Y / 23.0) * 180.0 / 3.1415926 - 90.0
    }
    /*获取真实distance*/
    private fun getTrueProxNum(proxy_num:Int): Float{
        // Band 1 lies beyond proxy_20 and gets a 15 to 19 estimate, bands 2 to 5 are interpolated
        // between neighbouring thresholds, and band 6 is reported as 70.
        val band_num = proxyBand(proxy_num)
        var true_proxy = when(band_num){
            1 -> {
                getMinTrueProx(proxy_num)
            }
            2 -> {
                calTrueProx(proxy_20,proxy_30,proxy_num,2)
            }
            3 -> {
                calTrueProx(proxy_30,proxy_40,proxy_num,3)
            }
            4 -> {
                calTrueProx(proxy_40,proxy_50,proxy_num,4)
            }
            5 -> {
                calTrueProx(proxy_50,proxy_60,proxy_num,5)
            }
            6 -> {
                70
            }
            else -> 0
        }
        return true_proxy.toFloat()
    }
    /*distance分组*/
    private fun proxyBand(proxy_num:Int):Int{
        // Readings above proxy_20 map to the nearest estimates, so bands are checked from the
        // largest threshold down. Each band includes its upper threshold, and anything at or below
        // proxy_60 falls to band 6.
        if (proxy_num > proxy_20){
            return 1
        } else if (proxy_30 + 1 <= proxy_num && proxy_num <= proxy_20) {
            return 2
        } else if (proxy_40+1 <= proxy_num && proxy_num <= proxy_30){
            return 3
        } else if (proxy_50+1 <= proxy_num && proxy_num <= proxy_40) {
            return 4
        } else if (proxy_60+1 <= proxy_num && proxy_num <= proxy_50) {
            return 5
        }else {
            return 6
        }
    }
    /*其他距离段距离修正*/
    private fun calTrueProx(prox1:Int,prox2:Int, prox:Int, tag:Int):Int{
        // Cumulative fractions that split a band into ten one-unit steps; ratio is how far the
        // reading has fallen from prox1 toward prox2.
        val percent = doubleArrayOf(0.16, 0.30, 0.43, 0.54, 0.64, 0.73, 0.81, 0.88, 0.94)
        var percent_num = 0
        // Example: prox1=800, prox2=600, prox=700 gives ratio 0.5. That passes 0.16, 0.30 and
        // 0.43, so percent_num is 3 and band 2 returns 24.
        val ratio = (prox1 - prox) * 1.0 / (prox1 - prox2)
        for (i in percent.indices) {
            if (!(ratio < percent[i])) {
                percent_num++
            } else {
                break
            }
        }
        // Within its band the reading keeps ratio in [0, 1), so percent_num is 0 to 9. Band 2 thus
        // yields 21 to 30, and band 5 yields 51 to 60.
        return when(tag){
            2-> percent_num+21
            3-> percent_num+31
            4-> percent_num+41
            5-> percent_num+51
            else -> 0
        }
    }
    /**
     * Maps the five sub-bands above proxy_20 to 15 through 19; proxy20Band only returns 5 to 9.
     */
    private fun getMinTrueProx(prox:Int):Int{
        val result = proxy20Band(prox)
        return when(result){
            5 -> 15
            6 -> 16
            7 -> 17
            8 -> 18
            9 -> 19
            else -> 0
        }
    }
    /*第一段距离修正*/
    private fun proxy20Band(prox:Int):Int{
        // Splits proxy_20..2047 into five steps with integer division. Example: proxy_20=1047
        // gives step 200 and edges 1847, 1647, 1447 and 1247. A prox of 1300 then lands in
        // sub-band 8, which getMinTrueProx turns into 18. Readings above 2047 count as sub-band 5.
        val step = (2047 - proxy_20) / 5
        val proxy5_min = 2047 - step
        val proxy6_min = 2047 - step * 2
        val proxy7_min = 2047 - step * 3
        val proxy8_min = 2047 - step * 4
        val max_proxy = 2047
        if (prox > max_proxy) {
            return  5
        } else if (proxy5_min + 1 <= prox && prox <= max_proxy) {
            return 5
        } else if (proxy6_min + 1 <= prox && prox <= proxy5_min) {
            return 6
        } else if (proxy7_min + 1 <= prox && prox <= proxy6_min) {
            return 7
        } else if ( proxy8_min + 1 <= prox && prox <= proxy7_min) {
            return 8
        } else {
            return 9
        }
    }
    /*计算角度*/
    fun calTrueZ(msg: BleDataEvent): Double {
        // Only the low seven bits of z are used, centred on 32 and clamped to ±21 so acos gets
        // [-1, 1]. Example: z=32 gives 0 degrees. z=43 gives 11/21 ≈ 0.524, acos ≈ 58.4, result ≈
        // -31.6. A z of 11 or less gives +90.
        val z = msg.z and 0x7f
        val msg_Z = z - 32
        val tmp_Z = if (msg_Z <= 21) {
            msg_Z
        } else { //限定在+-21之间
            21
        }
        val msg_true_Z = if (tmp_Z < -21) {
            -21
        } else {
            tmp_Z
        }
        return Math.acos(msg_true_Z / 21.0) * 180.0 / 3.1415926 - 90.0
    }


}
