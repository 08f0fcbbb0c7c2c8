/*
 * Shows TrendBean readings as rows of a time and a distance in cm, coloured by a threshold.
 * setDataList stores a mutable copy of the given list in dataList. getItemCount reports its size,
 * or zero when it is null, and onBindViewHolder reads the entry at each position. Each row is
 * inflated from daily_list_item, and ViewHolder looks up its two text views once.
 */
package com.pelrorix.module_daily

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelrorix.module_utils.CustomizeView.TrendBean

import java.util.ArrayList

class DisAdapter(private val context: Context) : RecyclerView.Adapter<DisAdapter.ViewHolder>() {

    var dataList : MutableList<TrendBean>? = ArrayList()
        /**
         * The setter is renamed so the JVM setter does not clash with setDataList, since both
         * would take a java.util.List.
         */
        @JvmName("dataList") set

    fun setDataList(list: List<TrendBean>?) { dataList = list?.toMutableList() }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.daily_list_item,parent,false)
        return DisAdapter.ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder!!.time!!.text = dataList!![position].time
        // -1 is tested first so it shows the unused text in grey rather than falling into the
        // below-30 case; e.g. 45 gives "45cm" in green and 12 gives "12cm" in orange.
        if (dataList!![position].value == -1){
            holder.data!!.setText(R.string.txt_unUse)
            holder.data!!.setTextColor(Color.parseColor("#808080"))
        } else if (dataList!![position].value >= 30){
            holder.data!!.text = dataList!![position].value.toString() + "cm"
            holder.data!!.setTextColor(Color.parseColor("#2aa771"))
        } else if (dataList!![position].value < 30){
            holder.data!!.text = dataList!![position].value.toString() + "cm"
            holder.data!!.setTextColor(Color.parseColor("#F4A210"))
        }
    }

    override fun getItemCount(): Int {
        return if (dataList == null){
            0
        }
        else{
            dataList!!.size
        }
    }

    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        val time : TextView? = itemView.findViewById(R.id.list_time)
        val data : TextView? = itemView.findViewById(R.id.list_data)
    }
}
