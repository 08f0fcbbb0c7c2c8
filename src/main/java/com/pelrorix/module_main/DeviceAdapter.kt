/*
 * Lists Bluetooth devices as rows, each labelled P1 or P2 depending on its advertised name. The
 * list starts empty and can be replaced through setDeviceList. A click listener set through
 * setOnItemClickListener is attached only to rows bound after it is set. Each click reports the
 * row's view and its current layout position.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.pelrorix.module_utils.base.BleResult

class DeviceAdapter(private val context: Context) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {
    /**
     * May be null; getItemCount then reports zero rows.
     */
    var deviceList: MutableList<BleResult>? = null
        private set

    fun setDeviceList(deviceList: MutableList<BleResult>?) {
        // Stores the given list itself, not a copy, so later changes to it show up when rows are
        // next bound.
        this.deviceList = deviceList
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    init{
        deviceList = arrayListOf()
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.device_item_main, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("MissingPermission")
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // 绑定条目事件
		mOnItemClickListener?.let{
            // The handler reads layoutPosition when the click happens, so it reports where the row
            // is then, not where it was bound.
            holder!!.blue_device_item!!.setOnClickListener {
                mOnItemClickListener!!.onItemClick(holder.itemView, holder.layoutPosition)
            }
        }

        deviceList?.let{
            // Only the exact name "Pelrorix P2" is labelled P2. Any other name, including null, is
            // labelled P1.
            if (deviceList!![position].result.name == "Pelrorix P2") {
                holder!!.deviceName!!.text = "眼镜夹扣 P2 "
            } else {
                holder!!.deviceName!!.text = "眼镜夹扣 P1 "
            }
        }
    }

    override fun getItemCount(): Int {
        // Treats a null list as empty rather than throwing.
        return if (deviceList == null) 0 else deviceList!!.size
    }

     class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val deviceName: TextView? = view.findViewById(R.id.device_item_title)
        val blue_device_item: FrameLayout? = view.findViewById(R.id.blue_device_item)
    }
}
