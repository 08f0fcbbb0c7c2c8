/*
 * Lists TrendBean entries as rows of main_list_item, each showing the entry's time and a value
 * formatted according to dataType. The caller sets dataList and dataType before attaching the
 * adapter. onCreateViewHolder inflates a row, ViewHolder looks up its two TextViews once, and
 * onBindViewHolder fills them for each position.
 */
package com.pelrorix.module_main

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelrorix.module_utils.CustomizeView.TrendBean

class UnhealthAdapter(private val context: Context): RecyclerView.Adapter<UnhealthAdapter.ViewHolder>() {

    /**
     * When null, getItemCount reports zero rows, so onBindViewHolder is not asked to bind any
     * position.
     */
    var dataList: MutableList<TrendBean>? = mutableListOf()

    /**
     * Compared with UserChartFragment's list constants in onBindViewHolder; a value that matches
     * none of them leaves the data text and colour as inflated.
     */
    var dataType: Int = 0

    override fun getItemCount(): Int {
        return if (dataList == null) 0 else dataList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {

        holder!!.time!!.text = dataList!![position].time

        when (dataType) {
            UserChartFragment.DISTANCELIST -> {
                // A value of 25, for example, is shown as "25cm".
                holder.data!!.text = "${dataList!![position].value}cm"
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
            }
            UserChartFragment.ANGLELIST -> {
                // The angle number itself is never shown, only a side. Below -15 reads as left and
                // above 15 as right. Values from -15 through 15 change neither the text nor the
                // colour.
                if (dataList!![position].value < -15) {
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data!!.setText(R.string.angle_left)
                } else if (dataList!![position].value > 15) {
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data!!.setText(R.string.angle_right)
                }
            }
            UserChartFragment.INDEXLIST -> {
                holder.data!!.text = "${dataList!![position].value}"
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
            }
            UserChartFragment.LUXLIST -> {
                holder.data!!.text = "${dataList!![position].value}lux"
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): UnhealthAdapter.ViewHolder {

        val layoutInflater = LayoutInflater.from(context)
        val inflateView = layoutInflater.inflate(R.layout.main_list_item, parent, false)

        return ViewHolder(inflateView)
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        val time: TextView? = view.findViewById(R.id.list_time)
        val data: TextView? = view.findViewById(R.id.list_data)

    }

}
