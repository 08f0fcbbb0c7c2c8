/*
 * Shows TrendBean entries as rows of a time and an outdoor marker. setDataList stores a mutable
 * copy of the given list. getItemCount returns zero when dataList is null, and onBindViewHolder
 * reads the entry at each position, so binding only covers indexes within the current list.
 */
package com.pelrorix.module_daily

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelrorix.module_utils.CustomizeView.TrendBean

import java.util.ArrayList

class OutdoorAdapter(private val context: Context) : RecyclerView.Adapter<OutdoorAdapter.ViewHolder>() {

    var dataList : MutableList<TrendBean>? = ArrayList()
        @JvmName("dataList") set

    fun setDataList(list: List<TrendBean>?) { dataList = list?.toMutableList() }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OutdoorAdapter.ViewHolder {
        var itemView = LayoutInflater.from(context).inflate(R.layout.daily_list_item,parent,false)
        return OutdoorAdapter.ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return if (dataList == null){
            0
        }
        else{
            dataList!!.size
        }
    }

    override fun onBindViewHolder(holder: OutdoorAdapter.ViewHolder?, position: Int) {
        // Both holder and time are force-unwrapped, so a row layout without list_time fails here
        // with a NullPointerException.
        holder!!.time!!.text = dataList!![position].time
        // Only a value of exactly 1 shows "outdoor"; any other value empties the data field. It
        // never gets a colour here.
        if (dataList!![position].value == 1){
            holder.data!!.setText(R.string.outdoor)
        } else {
            // Holders are reused, so clearing the text keeps a recycled row from still showing an
            // earlier "outdoor" label.
            holder.data!!.text = ""
        }
    }

    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        val time : TextView? = itemView.findViewById(R.id.list_time)
        val data : TextView? = itemView.findViewById(R.id.list_data)
    }
}
