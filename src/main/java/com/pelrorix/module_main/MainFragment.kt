/*
 * Shows eye-use statistics and the clip's battery state on one fragment. Four tiles each toggle a
 * detail view that replaces the central index number, and four boolean flags keep at most one tile
 * open. FLASH_DATA events store a Data object in `data`, colour the tile values against fixed
 * thresholds and refresh any open detail. Battery text comes from stored preferences through
 * initBattery, which onViewCreated (via initView), onResume and battery events call, while a
 * shared handler drives both the rolling start-up text and the charging animation. EventBus
 * registration and pending handler work last from onViewCreated until onDestroyView.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TipTextDialog
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.main_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : Fragment(),View.OnClickListener {
    
    /**
     * Tip texts for the three question dialogs; onViewCreated sets them before any click can
     * create a dialog, and each dialog copies its text only once, when first built.
     */
    private var txtIndex:String?=null
    private var txtClose:String?=null
    private var txtOutside:String?=null
    /**
     * Each dialog is built on its first click and then reused, so repeated taps never create a
     * second instance.
     */
    private var tipIndexDialog: Dialog? = null
    private var tipCloseDialog:Dialog?=null
    private var tipOutsideDialog:Dialog?=null
    /**
     * Thirty random numbers from 0 to 99 as strings, cycled through autoTextView_id by the
     * `moveing` runnable.
     */
    private var mList: MutableList<String>? = null
    /**
     * Running counter into mList; the shown index is mTextCount modulo the list size.
     */
    private var mTextCount: Int = 0
    /**
     * Battery state codes compared with the stored BATTERY_STATE preference in initBattery; a
     * state matching none of them leaves the battery text unchanged.
     */
    private val BATTERY_STATE_FULL: Int  = 4//电池电量充满
    private val BATTERY_STATE_CHARGE: Int = 3//充电中
    private var BATTERY_STATE_NORMAL: Int =0//正常状态
    private val BATTERY_STATE_LOW: Int =1//电量低
    /**
     * Animation step for the charging bar; position is eleNum % 11 * 10, so steps 0..10 give 0,
     * 10, ..., 100, and step 11 wraps back to 0.
     */
    var eleNum: Int =0
    /**
     * Keeps the rolling text rescheduling itself; the 2200 ms runnable in onViewCreated clears it.
     */
    private var isMoving:Boolean =false
    /**
     * Set by a disconnect event and cleared by every initBattery call; while true,
     * ele_animRunnable stops rescheduling itself.
     */
    private var isDisconnect: Boolean =false
    /**
     * Open-tile flags; every tile branch of onClick clears the other three, so at most one is true
     * and getMsgEvent can test them in an else-if chain.
     */
    var time_close: Boolean =false
    var light: Boolean =false
    var range: Boolean =false
    var totle_time: Boolean =false
    override fun onClick(v: View?) {
        when(v!!.id){
            // Each tile branch works the same way: clear the other flags, set the suggestion text,
            // then close the tile if it was open or open it if it was closed. The other three
            // tiles always get a white background, so only the open tile keeps the highlighted
            // background.
            R.id.use_eye_info_totle_time_layout -> {
                light=false
                time_close=false
                range=false
                tv_suggest.text=textImg(" 建议户外活动时间总时长大于180min",R.drawable.light_tips)
                // Second tap on an open tile: restore the main title and index number and hide the
                // detail lines.
                if(totle_time){
                    totle_time=false
                    tv_info_title.visibility= View.GONE
                    main_fragment_title.visibility=View.VISIBLE
                    tv_fatigue_number.visibility= View.VISIBLE
                    tv_suggest.visibility=View.INVISIBLE
                    use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)
                }else{
                    // Opening uses the last FLASH_DATA values; a missing value becomes a "no data"
                    // label instead of a number.
                    if(data.isHasValidData){
                        tv_info_title.text="户外日照总时长："+data.outsideTime+" "+"min"
                    }else{
                        tv_info_title.text="户外日照总时长：无数据"
                    }
                    totle_time=true
                    autoTextView_id.visibility= View.GONE
                    tv_fatigue_number.visibility= View.GONE
                    tv_info_title.visibility= View.VISIBLE
                    main_fragment_title.visibility=View.INVISIBLE
                    tv_suggest.visibility=View.VISIBLE
                    use_eye_info_totle_time_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }
                use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)
            }
            R.id.use_eye_info_mean_light_layout -> {
                tv_suggest.text=textImg(" 建议阅读光照在200lux以上",R.drawable.light_tips)
                // Only this branch blanks the title before toggling; the open path overwrites it
                // again at once.
                tv_info_title.text=""
                time_close=false
                range=false
                totle_time=false
                if(light){
                    light=false
                    tv_info_title.visibility= View.GONE
                    tv_fatigue_number.visibility= View.VISIBLE
                    main_fragment_title.visibility=View.VISIBLE
                    tv_suggest.visibility=View.INVISIBLE
                    use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                }else{
                    if(data.isHasValidData){
                        tv_info_title.text="近距离用眼平均光照："+data.lux+" "+"lux"
                    }else{
                        tv_info_title.text="近距离用眼平均光照：无数据"
                    }
                    light=true
                    autoTextView_id.visibility= View.GONE
                    tv_fatigue_number.visibility= View.GONE
                    tv_info_title.visibility= View.VISIBLE
                    tv_suggest.visibility=View.VISIBLE
                    main_fragment_title.visibility=View.INVISIBLE
                    use_eye_info_mean_light_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }
                use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)
            }
            R.id.use_eye_info_mean_range_layout -> {
                tv_suggest.text=textImg(" 建议用眼距离大于30cm",R.drawable.light_tips)
                light=false
                time_close=false
                totle_time=false
                if(range){
                    range=false
                    tv_info_title.visibility= View.GONE
                    tv_fatigue_number.visibility= View.VISIBLE
                    main_fragment_title.visibility=View.VISIBLE
                    tv_suggest.visibility=View.INVISIBLE
                    use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                }else{
                    if(data.isHasValidData){
                        tv_info_title.text="近距离用眼平均距离："+data.dis+" "+"cm"
                    }else{
                        tv_info_title.text="近距离用眼平均距离：无数据"
                    }
                    range=true
                    autoTextView_id.visibility= View.GONE
                    tv_fatigue_number.visibility= View.GONE
                    tv_info_title.visibility= View.VISIBLE
                    tv_suggest.visibility=View.VISIBLE
                    main_fragment_title.visibility=View.INVISIBLE
                    use_eye_info_mean_range_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }
                use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)

            }
            R.id.use_eye_info_totle_time_close_layout -> {
                tv_suggest.text=textImg(" 建议用眼总时长小于180min",R.drawable.light_tips)
                light=false
                range=false
                totle_time=false
                if(time_close){
                    tv_info_title.visibility= View.GONE
                    tv_fatigue_number.visibility= View.VISIBLE
                    time_close=false
                    main_fragment_title.visibility=View.VISIBLE
                    tv_suggest.visibility=View.INVISIBLE
                    use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)
                }else{
                    if(data.isHasValidData){
                        tv_info_title.text="近距离用眼总时长："+data.readTime+" "+"min"
                    }else{
                        tv_info_title.text="近距离用眼总时长：无数据"
                    }
                    time_close=true
                    autoTextView_id.visibility= View.GONE
                    tv_fatigue_number.visibility= View.GONE
                    tv_info_title.visibility= View.VISIBLE
                    tv_suggest.visibility=View.VISIBLE
                    main_fragment_title.visibility=View.INVISIBLE
                    use_eye_info_totle_time_close_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }
                use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)
            }

            R.id.question_fatigue_index->{
                // The dialog is shown only when not already visible, so quick double taps do not
                // stack the same dialog twice.
                if (tipIndexDialog == null) {
                    tipIndexDialog = TipTextDialog.createTipDialog(activity, txtIndex)
                }
                if(!tipIndexDialog!!.isShowing){
                    tipIndexDialog!!.show()
                }

            }
            R.id.question_close_eye->{
                if (tipCloseDialog == null) {
                    tipCloseDialog = TipTextDialog.createTipDialog(activity, txtClose)
                }
                if(!tipCloseDialog!!.isShowing){
                    tipCloseDialog!!.show()
                }
            }
            R.id.question_outside_sunshine->{
                if (tipOutsideDialog == null) {
                    tipOutsideDialog = TipTextDialog.createTipDialog(activity, txtOutside)
                }
                if(!tipOutsideDialog!!.isShowing){
                    tipOutsideDialog!!.show()
                }
            }
            R.id.tips_layout ->{
                ARouter.getInstance().build("/toolbox/toolbox").navigation()
            }
            R.id.daily_icon ->{
                // Preference defaults to true when absent, so a first visit goes to the guide
                // route; this code only reads the flag.
                val first_daily=SPUtil.get(activity,"HAS_FIRSTDAILY",true)as Boolean
                if(first_daily){
                    ARouter.getInstance().build("/guide/guideDaily").navigation()
                }else{
                    ARouter.getInstance().build("/daily/p1Daily").navigation()
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stored device address read only for logging; an empty string is the default.
        val address=SPUtil.get(activity,"ADDRESS","") as String
        Log.e("onCreate", address)

        //滚动字条数据列表
        mList = ArrayList()
        // 0..29 inclusive gives 30 entries, so mTextCount starts at 30.
        for (i in 0..29) {
            mList!!.add((Math.random() * 100).toInt().toString())
        }
        mTextCount = mList!!.size

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.main_fragment, container, false)
    }
    /**
     * initView must run first because it attaches the click listeners and reads the battery state
     * before the rolling text starts. The rolling text then plays for 2200 ms, posted every 100 ms
     * (roughly two dozen changes), before the index number is shown. EventBus registration comes
     * last, so events are received only after the views are set up.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        txtIndex="“近视风险指数”会因为近距离用眼而增加，会因为接触较高强度日照而减少,数值越高,风险越大。"
        txtClose="云夹将60cm以内的用眼视为近距离用眼。"
        txtOutside="较高强度的日照能有效防控近视眼。"
         isMoving=true
         autoTextView_id.visibility= View.VISIBLE
         tv_fatigue_number.visibility= View.INVISIBLE
         handler.post(moveing)
         handler.postDelayed(object :Runnable{
             override fun run() {
                 isMoving=false
                 autoTextView_id.visibility= View.INVISIBLE
                 tv_fatigue_number.visibility= View.VISIBLE
             }
        },2200)

        EventBus.getDefault().register(this)
    }
    private fun initView(){
        use_eye_info_totle_time_layout.setOnClickListener(this)
        use_eye_info_mean_light_layout.setOnClickListener(this)
        use_eye_info_mean_range_layout.setOnClickListener(this)
        use_eye_info_totle_time_close_layout.setOnClickListener(this)
        question_close_eye.setOnClickListener(this)
        question_fatigue_index.setOnClickListener(this)
        question_outside_sunshine.setOnClickListener(this)
        tips_layout.setOnClickListener(this)
        daily_icon.setOnClickListener(this)
        if(!isOpenNetwork()){
            autoTextView_id.visibility= View.INVISIBLE
            tv_fatigue_number.visibility= View.VISIBLE
        }
        initBattery()

    }

     @SuppressLint("MissingPermission")
     private fun isOpenNetwork():Boolean {
        val connManager = activity
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (null != connManager.activeNetworkInfo) {
            connManager.activeNetworkInfo.isAvailable
        }else{
            false
        }
    }

    /**
     * Last HTML strings built for the four tile values, kept after each valid FLASH_DATA event.
     */
    var lightString: String? = null
    var rangeString: String? = null
    var timeCloseString: String? = null
    var totleTimeString: String? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun getMsgEvent(event: MainMsgEvent){
        // Only FLASH_DATA is handled; other actions leave the screen and `data` unchanged.
        if(event.action== MainMsgEvent.FLASH_DATA){
            data=event.data
            // Invalid data writes "no data" to all four tiles and the index, but `data` is still
            // replaced, so later tile taps also show the no-data titles.
            if(!event.data.isHasValidData){
                use_eye_info_mean_range.text_bottom.text = "无数据"
                use_eye_info_mean_light.text_bottom.text = "无数据"
                use_eye_info_totle_time_close.text_bottom.text = "无数据"
                use_eye_info_totle_time.text_bottom.text = "无数据"
                tv_fatigue_number.text = "无数据"
            }else{

                tv_fatigue_number.text= data.tired.toString()
                // Each value gets the first colour when it fails the tile's suggestion and the
                // second otherwise. Boundaries: dis=30, readTime=180 and outsideTime=180 all get
                // the second colour. Example: dis=25 gives " 25 " then " cm" in the first colour.
                if (data.dis < 30) {
                    rangeString = String.format("<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>", data.dis.toString(), "cm")
                } else {
                    rangeString = String.format("<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>", data.dis.toString(), "cm")
                }

                if (data.lux < 200) {
                    lightString = String.format("<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>", data.lux.toString(), "lux")
                } else {
                    lightString = String.format("<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>", data.lux.toString(), "lux")
                }

                if (data.readTime > 180) {
                    timeCloseString = String.format("<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>", data.readTime.toString(), "min")
                } else {
                    timeCloseString = String.format("<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>", data.readTime.toString(), "min")
                }

                if (data.outsideTime < 180) {
                    totleTimeString = String.format("<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>", data.outsideTime.toString(), "min")
                } else {
                    totleTimeString = String.format("<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>", data.outsideTime.toString(), "min")
                }
                use_eye_info_mean_range.text_bottom.text=Html.fromHtml(rangeString)
                use_eye_info_mean_light.text_bottom.text=Html.fromHtml(lightString)
                use_eye_info_totle_time_close.text_bottom.text=Html.fromHtml(timeCloseString)
                use_eye_info_totle_time.text_bottom.text=Html.fromHtml(totleTimeString)
            }
            // Refreshes the detail title of the open tile, if any, so an expanded tile follows new
            // data without another tap.
            if(range){
                if(data.isHasValidData){
                    tv_info_title.text="近距离用眼平均距离："+data.dis+" "+"cm"
                }else{
                    tv_info_title.text="近距离用眼平均距离：无数据"
                }
            }else if(light){
                if(data.isHasValidData){
                    tv_info_title.text="近距离用眼平均光照："+data.lux+" "+"lux"
                }else{
                    tv_info_title.text="近距离用眼平均光照：无数据"
                }
            }else if(time_close){
                if(data.isHasValidData){
                    tv_info_title.text="近距离用眼总时长："+data.readTime+" "+"min"
                }else{
                    tv_info_title.text="近距离用眼总时长：无数据"
                }
            }else if(totle_time){
                if(data.isHasValidData){
                    tv_info_title.text="户外日照总时长："+data.outsideTime+" "+"min"
                }else{
                    tv_info_title.text="户外日照总时长：无数据"
                }
            }
            // The sync time is written for valid and invalid data alike.
            main_sync_time_tip.text=data.lastSyncTime
        }
    }
    /**
     * Puts a 20 dp square drawable over the first character. Every caller starts its text with a
     * space, so the icon replaces that space and the words follow it.
     */
    private fun textImg(text: String, img: Int): SpannableString {
        val drawable = resources.getDrawable(img)
        drawable.setBounds(0, 0, dip2px(activity,20f), dip2px(activity,20f))
        val imageSpan = ImageSpan(drawable)
        val spannableString = SpannableString(text)
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }
    /**
     * Holds the latest FLASH_DATA payload; until the first event the tiles read a
     * default-constructed Data.
     */
    var data= Data()
    /**
     * One rolling-text step: the view moves to its previous entry and shows the next list value.
     * Example: size 30 and mTextCount 30 give 31 % 30, which is entry 1. The step repeats every
     * 100 ms while isMoving is set and the list has more than one entry.
     */
    private var moveing: Runnable = object : Runnable {
        override fun run() {
            autoTextView_id.previous()//上一个
            mTextCount++
            if ( mTextCount >= Integer.MAX_VALUE) {
                mTextCount = mList!!.size
            }
            autoTextView_id.setText(mList!![mTextCount % mList!!.size])
            if (mList!!.size > 1 && isMoving) {
                handler.postDelayed(this, 100)
            }
        }
    }
    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs the
     * fragment. It carries the rolling text, the 2200 ms stop runnable and the charging loop, and
     * onDestroyView clears all of them together.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
           // On a message, this draws one animation step and then hands further steps to
           // ele_animRunnable, posted on the progress view.
           elec_progress.setPosition(eleNum%11*10)
            elec_progress.postDelayed(ele_animRunnable,1000)
            eleNum++
            super.handleMessage(msg)
        }
    }
    /**
     * Charging loop: draws the current step, posts itself again after 1000 ms and advances eleNum,
     * so the bar climbs in tens and wraps every 11 seconds. It stops when isDisconnect is set or
     * when the pending post is removed.
     */
    internal var ele_animRunnable: Runnable = object : Runnable {
        override fun run() {
           if(!isDisconnect){
               elec_progress.setPosition(eleNum%11*10)
               handler.postDelayed(this,1000)
               eleNum++
           }
        }
    }

    override fun onPause() {
        // Stops the charging loop while the fragment is paused; onResume starts it again.
        handler.removeCallbacks(ele_animRunnable)
        super.onPause()
    }

    /**
     * initBattery may restart the charging loop that onPause removed.
     */
    override fun onResume() {
        super.onResume()
        initBattery()
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; e.g. density 2.625 turns 20 dp
     * into 52.5 + 0.5 = 53.
     */
    fun dip2px( context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Unregistering here matches the registration in onViewCreated.
     * removeCallbacksAndMessages(null) drops every pending runnable, so none touches the views
     * after they are gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BleDataEvent){
        when(event.action){
            BleDataEvent.ACTION_REAL_TIME_ELE_STATE ->{
                initBattery()
            }
        }
    }
    @SuppressLint("SetTextI18n")
    private fun initBattery(){
        // A missing state defaults to charging and a missing percent to 0. Every call resets
        // isDisconnect, so a later charging state can animate again.
        val ele_state=SPUtil.get(activity,"BATTERY_STATE",BATTERY_STATE_CHARGE)as Int
        val ele_percent=SPUtil.get(activity, "BATTERY_PERCENT", 0)as Int
        Log.e("initBattery",""+ele_state+"---"+ele_percent)
        isDisconnect=false
        // Each branch removes the pending loop first. The charging branch then posts exactly one
        // new chain, so repeated calls never run two loops in parallel.
        if(ele_state==BATTERY_STATE_FULL){
            //充满
            handler.removeCallbacks(ele_animRunnable)
            elec_progress.setPosition(100)
            tv_battery_life.setText(R.string.full_battery_life)
        }else if(ele_state==BATTERY_STATE_CHARGE){
            //充电中
            handler.removeCallbacks(ele_animRunnable)
            // Only the charging and low branches set a text colour; the full and normal branches
            // keep whatever colour the label already has.
            tv_battery_life.setText("充电中....")
            tv_battery_life.setTextColor(Color.parseColor("#FFFFFF"))
            handler.postDelayed(ele_animRunnable,1000)
        }else if(ele_state==BATTERY_STATE_NORMAL){
            //正常状态
            elec_progress.setPosition(ele_percent)
            handler.removeCallbacks(ele_animRunnable)
            tv_battery_life.setText(ele_percent.toString()+"%")
        }else if(ele_state==BATTERY_STATE_LOW){
            //电量低
            handler.removeCallbacks(ele_animRunnable)
            tv_battery_life.setText(R.string.low_battery_life)
            tv_battery_life.setTextColor(Color.parseColor("#D0021B"))
        }
        // When a BLE manager exists but is not connected, the display shows empty and the default
        // label, whatever the stored state says. Without a manager, the stored state stands.
        if(BluetoothLeService.bleManager!=null){
            if(!BluetoothLeService.bleManager.isConnected()){
                elec_progress.setPosition(0)
                tv_battery_life.setText(R.string.default_battery_life)
                handler.removeCallbacks(ele_animRunnable)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: BluetoothMsg) {
        when (event.getAction()) {
            "ACTION_BLE_DEVICE_DISCONNECTED" -> {
                isDisconnect=true
                elec_progress.setPosition(0)
                tv_battery_life.setText(R.string.default_battery_life)
                handler.removeCallbacks(ele_animRunnable)
            }
        }
    }
}
