/*
 * Binds TrendBean readings into rows that show a time and a formatted value. The value's text and
 * color depend on dataType, which the owner sets to one of UserChartFragment's four list codes.
 * onCreateViewHolder inflates each row, and ViewHolder looks up the row's two TextViews once.
 * onBindViewHolder then branches on dataType and on marker and threshold values. If dataType
 * matches none of the four codes, only the time is set.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelrorix.module_utils.CustomizeView.TrendBean

import java.util.ArrayList

class AllListAdapter(private val context: Context) :
    RecyclerView.Adapter<AllListAdapter.ViewHolder>() {
    /**
     * Nullable so that owners can assign any list; a null list counts as zero rows in
     * getItemCount.
     */
    var dataList: List<TrendBean>? = ArrayList()
    var dataType = 0

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    @SuppressLint("ResourceAsColor", "SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder!!.time!!.text = dataList!![position].time
        if (dataType == UserChartFragment.DISTANCELIST) {
            // A value of -1 is shown as the txt_unUse string, using the same color as the other
            // categories' -1 case.
            if (dataList!![position].value == -1) {
                holder.data!!.setText(R.string.txt_unUse)
                holder.data!!.setTextColor(Color.parseColor("#808080"))
            } else {
                // Values of 30 or more get the first color and values below 30 the second, both
                // with a cm suffix; for example, 29 renders as 29cm in the second color.
                if (dataList!![position].value >= 30 ) {
                    holder.data!!.text = dataList!![position].value.toString()+ "cm"
                    holder.data!!.setTextColor(Color.parseColor("#2aa771"))
                }
                else if (dataList!![position].value < 30){
                    holder.data!!.text = dataList!![position].value.toString()+ "cm"
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                }
            }
        } else if (dataType == UserChartFragment.ANGLELIST) {
            // The angle category uses -181 rather than -1 for its txt_unUse case, so -1 here is
            // treated as an ordinary angle.
            if (dataList!![position].value == -181) {
                holder.data!!.setTextColor(Color.parseColor("#808080"))
                holder.data!!.setText(R.string.txt_unUse)
            } else {
                // Only a label is shown, not the number: 15 and -15 both count as healthy, -16
                // shows angle_left and 16 shows angle_right.
                if (Math.abs(dataList!![position].value) <= 15) {
                    holder.data!!.setTextColor(Color.parseColor("#2aa771"))
                    holder.data!!.setText(R.string.txt_health)
                } else if (dataList!![position].value < -15) {
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data!!.setText(R.string.angle_left)
                } else if (dataList!![position].value > 15) {
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data!!.setText(R.string.angle_right)
                }
            }
        } else if (dataType == UserChartFragment.INDEXLIST) {
            if (dataList!![position].value == -1) {
                holder.data!!.setText(R.string.txt_unUse)
                holder.data!!.setTextColor(Color.parseColor("#808080"))
            } else {
                // 50 itself falls into the first color group, and 51 or more takes the second.
                if (dataList!![position].value <= 50) {
                    holder.data!!.text = dataList!![position].value.toString()
                    holder.data!!.setTextColor(Color.parseColor("#2aa771"))
                } else if (dataList!![position].value > 50) {
                    holder.data!!.text = dataList!![position].value.toString()
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                }
            }
        } else if (dataType == UserChartFragment.LUXLIST) {
            if (dataList!![position].value == -1) {
                holder.data!!.setText(R.string.txt_unUse)
                holder.data!!.setTextColor(Color.parseColor("#808080"))
            } else if (dataList!![position].value > 200) {
                holder.data!!.text = dataList!![position].value.toString() + "lux"
                holder.data!!.setTextColor(Color.parseColor("#2aa771"))
            } else {
                holder.data!!.text = dataList!![position].value.toString() + "lux"
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.main_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Both lookups are nullable, but onBindViewHolder asserts them non-null, so main_list_item
     * must contain list_time and list_data.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView? = view.findViewById(R.id.list_time)
        val data: TextView? = view.findViewById(R.id.list_data)
    }
}
