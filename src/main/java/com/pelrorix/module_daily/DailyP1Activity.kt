/*
 * Shows one day's eye-use report fetched from the network and lets the user step between days and
 * between the day's hourly entries. onCreate restores the stored day and calls init to wire the
 * buttons and the chart, then getDailyData sends the request. A successful reply sets selectTime,
 * dataList and hour, fills the day-level labels, and calls initView to redraw the chart and the
 * hour arrows. The arrow buttons, the chart callback, initView and initReason all share hour, and
 * initReason indexes dataList with it, so hour must stay within the list's range. A progress
 * dialog is shown before each request and dismissed half a second after the reply or error
 * arrives.
 */
package com.pelrorix.module_daily

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_network.Bean.OnceDailyGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.DailyDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.SingleView
import com.pelrorix.module_utils.base.BaseActivity
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

@Route(path = "/daily/p1Daily")
class DailyP1Activity : BaseActivity() {
    /**
     * Replaced by a new dialog each time a day arrow is tapped, and also for the first request.
     */
    var customProgressDialog: CustomProgressDialog? = null
    // Each request's subscription, disposed in onDestroy so no reply reaches a finished screen.
    private val disposables = CompositeDisposable()
    /**
     * Built once in init and only shown, never rebuilt, when reason_img is tapped.
     */
    lateinit var dailyDialog:Dialog
    /**
     * Hourly entries of the day on screen; set to an empty list when the reply's list is null.
     */
    lateinit var dataList: List<TrendBean>
    /**
     * Millisecond timestamp of the day on screen, sent to the server in seconds; it changes only
     * when a reply succeeds, so a failed request keeps the old day.
     */
    var selectTime: Long = 0
    /**
     * Index of the selected entry in dataList, also printed as the start of the "h:00 - h+1:00"
     * label.
     */
    var hour: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_p1)
        // Restores the last day shown, or 0 when nothing is stored.
        selectTime = SPUtil.get(this, "SELECTED_TIME",0L) as Long
        SPUtil.put(this, "HAS_FIRSTDAILY", false)
        // Must be set before init, because init ends by calling initView, which reads dataList.
        dataList = ArrayList()
        init()
        // The progress dialog for this first request is shown inside init.
        getDailyData(selectTime)
    }

    /**
     * time is in milliseconds; neighbouring days are requested as selectTime plus or minus
     * 86,400,000.
     */
    private fun getDailyData(time: Long) {

        Log.e("dailytime", (time / 1000).toString())
        NetworkMethods.OnceDailyDataGet(
            SPUtil.get(this, "USERNAME", "").toString(),
            SPUtil.get(this, "TOKEN", "").toString(),
            time / 1000, object : Observer<OnceDailyGetBean> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(t: OnceDailyGetBean) {
                    if (customProgressDialog != null) {
                        Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                    }
                    // ret 0 is success, 100003 opens the token-expired dialog, and any other value
                    // shows the server's message while leaving the screen unchanged.
                    when (t.ret) {
                        0 -> {
                            // Restarting at the first entry keeps the index within range when the
                            // new day has fewer entries.
                            hour = 0
                            selectTime = time
                            // Stored so that reopening the screen returns to this day.
                            SPUtil.put(this@DailyP1Activity, "SELECTED_TIME", selectTime)
                            findViewById<TextView>(R.id.tv_show_select_time).text = TimeChangeUtil.stampToDateMD(selectTime)

                            // The arrows follow the server's flags, so the user can only step to
                            // days the server reports.
                            if (t.data.hasNextDay == 0) {
                                findViewById<ImageView>(R.id.img_select_nextday).visibility = View.INVISIBLE
                            } else {
                                findViewById<ImageView>(R.id.img_select_nextday).visibility = View.VISIBLE
                            }
                            if (t.data.hasPreDay == 0) {
                                findViewById<ImageView>(R.id.img_select_yesterday).visibility = View.INVISIBLE
                            } else {
                                findViewById<ImageView>(R.id.img_select_yesterday).visibility = View.VISIBLE
                            }


                            if (t.data.list != null) {
                                dataList = t.data.list!!
                            } else {
                                dataList = ArrayList()
                            }
                            val judgeReason = getJudgeReason(t.data.judgeReason)
                            Log.e("dailyState", t.data.state.toString())
                            Log.e("dailyState", t.data.judgeReason.toString())
                            // State -1 also clears the hourly labels; state 0 leaves them alone,
                            // and for a non-empty list initView refills them through initReason.
                            when (t.data.state) {
                                -1 -> {
                                    findViewById<TextView>(R.id.today_status).text = "无数据"
                                    findViewById<TextView>(R.id.reason_text).text = "一整天都没有佩戴哦~"
                                    findViewById<TextView>(R.id.advice_id).text=""
                                    findViewById<TextView>(R.id.eye_status).text = "无数据"
                                    findViewById<TextView>(R.id.tv_show_select_hour).text = "无数据"
                                }
                                0 -> {
                                    findViewById<TextView>(R.id.today_status).text =
                                        textImg("优    ", R.drawable.goodface)
                                    findViewById<TextView>(R.id.reason_text).text = "哎哟，不错哦，用眼无问题。"
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.today_status).text =
                                        textImg("良    ", R.drawable.midface)
                                    findViewById<TextView>(R.id.reason_text).text = textImg("$judgeReason ", R.drawable.exclamation)
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.today_status).text =
                                        textImg("差    ", R.drawable.badface)
                                    findViewById<TextView>(R.id.reason_text).text = textImg("$judgeReason ", R.drawable.exclamation)
                                }
                            }
                            initView()
                        }
                        100003 -> {
                            showTokenOverdueDialog()
                        }
                        else -> {
                            Toast.makeText(this@DailyP1Activity, t.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    if (customProgressDialog != null) {
                        Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                    }
                    // Only a toast is shown; selectTime, dataList and hour keep their previous
                    // values.
                    Toast.makeText(this@DailyP1Activity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    private fun init() {
        dailyDialog = DailyDialog.createDailyDialog(this)
        findViewById<ImageView>(R.id.reason_img).setOnClickListener {
            if(!dailyDialog.isShowing){
                dailyDialog.show()
            }
        }
        findViewById<ImageView>(R.id.turn_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.img_select_nextday).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            // 24 * 3600 * 1000 = 86,400,000 still fits in an Int before it is added to the Long.
            getDailyData(selectTime + 24 * 3600 * 1000)
        }
        findViewById<ImageView>(R.id.img_select_yesterday).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getDailyData(selectTime - 24 * 3600 * 1000)
        }
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        findViewById<TextView>(R.id.tv_show_select_time).text = TimeChangeUtil.stampToDateMD(selectTime)
        // Hiding this button at hour 0 is what keeps hour from going below 0 through this path.
        findViewById<ImageView>(R.id.img_select_before_hour).setOnClickListener {
            hour--
            findViewById<ImageView>(R.id.img_select_next_hour).visibility = View.VISIBLE
            if (hour == 0) {
                findViewById<ImageView>(R.id.img_select_before_hour).visibility = View.INVISIBLE
            }
            findViewById<SingleView>(R.id.daily_chart).setSelectIndex(hour)
            initReason()
        }

        // This button is hidden at the last index or when the list is empty, which keeps
        // initReason's dataList[hour] within range.
        findViewById<ImageView>(R.id.img_select_next_hour).setOnClickListener {
            hour++
            findViewById<ImageView>(R.id.img_select_before_hour).visibility = View.VISIBLE
            if (dataList.isNotEmpty()) {
                if (hour == dataList.size - 1) {
                    findViewById<ImageView>(R.id.img_select_next_hour).visibility = View.INVISIBLE
                }
            } else {
                findViewById<ImageView>(R.id.img_select_next_hour).visibility = View.INVISIBLE
            }
            initReason()
            findViewById<SingleView>(R.id.daily_chart).setSelectIndex(hour)
        }

        initView()

        // Tapping the chart sets hour directly; initView then resets it to 0 if it is past the end
        // of the list.
        findViewById<SingleView>(R.id.daily_chart).setListener(object : SingleView.getNumberListener {
            override fun getNumber(number: Int) {
                hour = number
                initView()
            }
        })
    }

    /**
     * Example: hour 5 with 3 entries resets to 0, then the previous arrow hides at 0 and the next
     * arrow at index 2; with one entry both arrows hide. An empty list clears the chart and hides
     * both arrows without touching the labels.
     */
    fun initView() {

        if (dataList.isNotEmpty()) {
            findViewById<SingleView>(R.id.daily_chart).setList(dataList)
            if (hour >= dataList.size) {
                hour = 0
            }
            findViewById<SingleView>(R.id.daily_chart).setSelectIndex(hour)
            findViewById<ImageView>(R.id.img_select_next_hour).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_select_before_hour).visibility = View.VISIBLE
            if (dataList.isNotEmpty()) {
                if (hour == dataList.size - 1) {
                    findViewById<ImageView>(R.id.img_select_next_hour).visibility = View.INVISIBLE
                }
            } else {
                findViewById<ImageView>(R.id.img_select_next_hour).visibility = View.INVISIBLE
            }
            if (hour == 0) {
                findViewById<ImageView>(R.id.img_select_before_hour).visibility = View.INVISIBLE
            }
            initReason()
        } else {
            findViewById<SingleView>(R.id.daily_chart).setList(ArrayList())
            findViewById<ImageView>(R.id.img_select_next_hour).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_select_before_hour).visibility = View.INVISIBLE
        }
    }

    /**
     * Requires 0 <= hour < dataList.size. For example, hour 3 gives the label "3:00 - 4:00". A
     * judgeReason of 0 shows praise, -1 shows no data, and any other value lists its problem items
     * with a warning icon.
     */
    private fun initReason() {
        findViewById<TextView>(R.id.tv_show_select_hour).text = "$hour:00 - ${hour + 1}:00"
        findViewById<TextView>(R.id.advice_id).text = dataList[hour].describe
        if (dataList[hour].judgeReason == 0) {
            findViewById<TextView>(R.id.eye_status).text = "棒！"
        } else if(dataList[hour].judgeReason == -1){//没有佩戴
            findViewById<TextView>(R.id.eye_status).text = "无数据"
        } else {
            findViewById<TextView>(R.id.eye_status).text =
                textImg("${getJudgeReason(dataList[hour].judgeReason)} ", R.drawable.exclamation)
        }

    }

    /**
     * Bits: 0 reading light, 1 distance, 2 angle, 3 outdoor time, 4 duration. Items are added in
     * the order distance, duration, angle, light, outdoor, each with a leading "、", and then the
     * first character is replaced. Example: jr=6 gives "、距离、角度" and then "用眼距离、角度"; jr=0 gives
     * just "用眼".
     */
    fun getJudgeReason(jr: Int):String{

        var result:String=""
        if(jr==-1){
            result="无数据"
        }else{
            // jr is a bit mask of the problem items
            val builder:StringBuilder =StringBuilder()
            // Infix calls bind tighter than ==, so this reads ((jr shr 1) and 1) == 1.
            if(jr shr 1 and 1 ==1){//距离
                builder.append("、距离")
            }
            if(jr shr 4 and 1 ==1){//时长
                builder.append("、时长")
            }
            if(jr shr 2 and 1 ==1){//角度
                builder.append("、角度")
            }
            if(jr and 1 ==1){//光照
                builder.append("、阅读光照")
            }
            if(jr shr 3 and 1 ==1){//户外时长
                builder.append("、户外时长")
            }

            // Masks 1, 8 and 9 are only light and/or outdoor time, which take no "用眼" prefix; e.g.
            // jr=9 gives "阅读光照、户外时长".
            if(jr==1||jr==8||jr==9){
                builder.replace(0,1,"")
            }else{
                builder.replace(0,1,"用眼")
            }
            result=builder.toString()

        }
        return result
    }

    /**
     * The image span covers only the last character, so it draws over that character; callers end
     * the text with a space for this. The icon is 20dp square.
     */
    fun textImg(text:String,img:Int):SpannableString{

        val drawable:Drawable = resources.getDrawable(img)
        val dp=dip2px(this,20f)
        drawable.setBounds(0,0,dp,dp)
        val imageSpan:ImageSpan= ImageSpan(drawable)
        val spannableString:SpannableString=SpannableString(text)
        spannableString.setSpan(imageSpan,spannableString.length-1,spannableString.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 20dp at density 1.5
     * gives 30.5, which becomes 30.
     */
    fun dip2px(context:Context,dpValue:Float):Int{

        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5F).toInt()
    }

    override fun onDestroy() {
        // Disposing before super ends any pending request, so no callback touches the views after
        // destruction.
        disposables.dispose()
        super.onDestroy()
    }
}
