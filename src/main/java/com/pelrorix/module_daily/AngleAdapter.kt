/*
 * Shows TrendBean angle readings in a RecyclerView, one row per item with its time and a colored
 * status label chosen from the value. A value of -181 shows as unused, values within ±15 as
 * healthy, and larger ones as left or right. The owner replaces dataList and calls
 * notifyDataSetChanged to refresh.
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

class AngleAdapter(private val context: Context) : RecyclerView.Adapter<AngleAdapter.ViewHolder>() {

    var dataList: List<TrendBean>? = ArrayList<TrendBean>()

    override fun getItemCount(): Int {
        // A null dataList counts as empty, so the owner may assign null without onBindViewHolder
        // ever being called.
        return if (dataList==null) 0 else dataList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.daily_list_item,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder!!.time!!.text = dataList!![position].time
        // Together the branches cover every Int, so each bound row sets both color and text and
        // overwrites what a recycled view showed. For example, -20 fails the first two tests and
        // lands on angle_left in orange.
        when {
            dataList!![position].value == -181 -> {
                holder.data!!.setTextColor(Color.parseColor("#808080"))
                holder.data!!.setText(R.string.txt_unUse)
            }
            Math.abs(dataList!![position].value) <= 15 -> {
                holder.data!!.setTextColor(Color.parseColor("#2aa771"))//#2aa771
                holder.data!!.setText(R.string.txt_health)
            }
            dataList!![position].value < -15 -> {
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                holder.data!!.setText(R.string.angle_left)
            }
            dataList!![position].value > 15 -> {
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                holder.data!!.setText(R.string.angle_right)
            }
        }
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView? = view.findViewById(R.id.list_time)
        val data: TextView? = view.findViewById(R.id.list_data)
    }

}
