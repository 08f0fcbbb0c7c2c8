/*
 * Shows six daily readings as cards and starts a detail activity when a card is tapped. The
 * fragment subscribes to the default EventBus from creation to destruction, so DailyMsgEvent posts
 * can arrive whether or not a view exists, and the handler fills cards only while the view is
 * alive. For each reading the handler picks one of three looks. A value equal to its missing
 * marker gets the no-data text in gray. A value in its wanted range gets one color with the tag
 * hidden. Any other value gets a second color with the tag shown. Click listeners are attached
 * only after the layout is inflated.
 */
package com.pelrorix.module_daily

import android.app.Fragment
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelrorix.module_utils.CustomizeView.DailyCardView

import kotlinx.android.synthetic.main.daily_dimension_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is the click listener for all six cards, so onClick tells them apart by view id.
 */
class DailyDimensionFragment : Fragment(), View.OnClickListener{

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        return inflater!!.inflate(R.layout.daily_dimension_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts for the whole fragment lifetime and is paired with the unregister in
        // onDestroy. EventBus throws if the same subscriber is registered twice, so this call must
        // stay in a callback that runs once per instance.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView reads the synthetic view properties, which resolve against the inflated view,
        // so it must run after onCreateView has returned one.
        initView()
    }

    private fun initView() {
        // Each card sends its taps to this fragment's onClick.
        this.daily_outdoor_btn.setOnClickListener(this);
        this.daily_angle_btn.setOnClickListener(this);
        this.daily_distance_btn.setOnClickListener(this);
        this.daily_lux_btn.setOnClickListener(this);
        this.daily_time_btn.setOnClickListener(this);
        this.daily_shake_btn.setOnClickListener(this);
    }

    /**
     * Delivered on the main thread because the handler changes views directly. Without a view (e.g.
     * on the back stack) there are no cards to fill, so the event is passed over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: DailyMsgEvent) {
        if (view == null) return
        // Only FLASH_DATA is handled, and any other action leaves the cards unchanged.
        when (event.action) {

            DailyMsgEvent.FLASH_DATA -> {
                // -1 marks a missing outdoor time. A value of 180 or more gets the in-range color
                // and no tag, while 179 gets the other color and the tag.
                if (event.data.outsideTime == -1){
                    this.daily_outdoor_btn.getDailyData().setText(R.string.no_data)
                    this.daily_outdoor_btn.getDailyData().setTextColor(resources.getColor(R.color.Gray))
                    this.daily_outdoor_btn.setShowTag(false)
                } else if (event.data.outsideTime >= 180) {
                    this.daily_outdoor_btn.getDailyData().setText("${event.data.outsideTime} min")
                    this.daily_outdoor_btn.getDailyData().setTextColor(Color.parseColor("#3BCF7B"))
                    this.daily_outdoor_btn.setShowTag(false)
                } else {
                    this.daily_outdoor_btn.getDailyData().setText("${event.data.outsideTime} min")
                    this.daily_outdoor_btn.getDailyData().setTextColor(Color.parseColor("#F5A623"))
                    this.daily_outdoor_btn.setShowTag(true)
                }
                // This card has no range check. Any value other than -1 uses the in-range color,
                // and its tag state is never changed here.
                if (event.data.nearWorkWarnCount == -1){
                    this.daily_shake_btn.getDailyData().setText(R.string.no_data)
                    this.daily_shake_btn.getDailyData().setTextColor(resources.getColor(R.color.Gray))
                } else {
                    this.daily_shake_btn.getDailyData().setText("${event.data.nearWorkWarnCount} 次")
                    this.daily_shake_btn.getDailyData().setTextColor(Color.parseColor("#3BCF7B"))
                }
                if (event.data.dis == -1){
                    this.daily_distance_btn.getDailyData().setText(R.string.no_data)
                    this.daily_distance_btn.getDailyData().setTextColor(resources.getColor(R.color.Gray))
                    this.daily_distance_btn.setShowTag(false)
                } else if (event.data.dis >= 30) {
                    this.daily_distance_btn.getDailyData().setText("${event.data.dis} cm")
                    this.daily_distance_btn.getDailyData().setTextColor(Color.parseColor("#3BCF7B"))
                    this.daily_distance_btn.setShowTag(false)
                } else {
                    this.daily_distance_btn.getDailyData().setText("${event.data.dis} cm")
                    this.daily_distance_btn.getDailyData().setTextColor(Color.parseColor("#F5A623"))
                    this.daily_distance_btn.setShowTag(true)
                }
                if (event.data.readTime == -1){
                    this.daily_time_btn.getDailyData().setText(R.string.no_data)
                    this.daily_time_btn.getDailyData().setTextColor(resources.getColor(R.color.Gray))
                    this.daily_time_btn.setShowTag(false)
                } else if (event.data.readTime > 180) {
                    this.daily_time_btn.getDailyData().setText("${event.data.readTime} min")
                    this.daily_time_btn.getDailyData().setTextColor(Color.parseColor("#F5A623"))
                    this.daily_time_btn.setShowTag(true)
                } else {
                    this.daily_time_btn.getDailyData().setText("${event.data.readTime} min")
                    this.daily_time_btn.getDailyData().setTextColor(Color.parseColor("#3BCF7B"))
                    this.daily_time_btn.setShowTag(false)
                }
                if (event.data.lux == -1){
                    this.daily_lux_btn.getDailyData().setText(R.string.no_data)
                    this.daily_lux_btn.getDailyData().setTextColor(resources.getColor(R.color.Gray))
                    this.daily_lux_btn.setShowTag(false)
                } else if (event.data.lux >= 200) {
                    this.daily_lux_btn.getDailyData().setText("${event.data.lux} lux")
                    this.daily_lux_btn.getDailyData().setTextColor(Color.parseColor("#3BCF7B"))
                    this.daily_lux_btn.setShowTag(false)
                } else {
                    this.daily_lux_btn.getDailyData().setText("${event.data.lux} lux")
                    this.daily_lux_btn.getDailyData().setTextColor(Color.parseColor("#F5A623"))
                    this.daily_lux_btn.setShowTag(true)
                }
                // -181 marks a missing angle reading
                if (event.data.angle == -181){
                    this.daily_angle_btn.getDailyData().setText(R.string.no_data)
                    this.daily_angle_btn.getDailyData().setTextColor(resources.getColor(R.color.Gray))
                    this.daily_angle_btn.setShowTag(false)
                } else if (event.data.angle in -15..15) {
                    this.daily_angle_btn.getDailyData().setText("${event.data.angle} °")
                    this.daily_angle_btn.getDailyData().setTextColor(Color.parseColor("#3BCF7B"))
                    this.daily_angle_btn.setShowTag(false)
                } else {
                    this.daily_angle_btn.getDailyData().setText("${event.data.angle} °")
                    this.daily_angle_btn.getDailyData().setTextColor(Color.parseColor("#F5A623"))
                    this.daily_angle_btn.setShowTag(true)
                }
            }
        }
    }

    override fun onDestroy() {
        // The fragment is unregistered before super.onDestroy, so no more events are delivered
        // once teardown starts.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Ids other than the six cards fall through the when and do nothing.
        when (v!!.id){
            R.id.daily_outdoor_btn -> {
                // Each branch starts the tapped card's detail activity with an explicit intent
                // that carries no extras, so that activity gets no reading data from here.
                var intent = Intent(activity , DailyOutDoorActivity::class.java)
                startActivity(intent)
            }
            R.id.daily_angle_btn -> {
                var intent = Intent(activity , DailyAngleActivity::class.java)
                startActivity(intent)
            }
            R.id.daily_lux_btn -> {
                var intent = Intent(activity , DailyLuxActivity::class.java)
                startActivity(intent)
            }
            R.id.daily_distance_btn -> {
                var intent = Intent(activity , DailyDistanceActivity::class.java)
                startActivity(intent)
            }
            R.id.daily_shake_btn -> {
                var intent = Intent(activity , DailyShakeActivity::class.java)
                startActivity(intent)
            }
            R.id.daily_time_btn -> {
                var intent = Intent(activity , DailyTimeActivity::class.java)
                startActivity(intent)
            }
        }
    }

}
