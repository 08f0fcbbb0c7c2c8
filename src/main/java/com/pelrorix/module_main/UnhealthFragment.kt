/*
 * Shows the out-of-range entries of one measurement series, or a placeholder panel when there are
 * none. onViewCreated reads the series kind and a Data object from the hosting activity's intent.
 * It then filters that kind's list by a fixed threshold and shows exactly one of three views: the
 * RecyclerView, the no-unhealthy-data panel, or the no-data panel. The adapter is given the same
 * kind so its rows format values to match.
 */
package com.pelrorix.module_main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TrendBean

import kotlin.math.abs

class UnhealthFragment: Fragment() {

    /**
     * Rebuilt in each onViewCreated call; it holds only the entries that passed the filter for the
     * current kind.
     */
    private lateinit var dataList: MutableList<TrendBean>

    lateinit var dataAdapter: UnhealthAdapter

    var kind: Int = 0

    var data: Data = Data()

    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.all_data_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dataList = mutableListOf()

        dataAdapter = UnhealthAdapter(this.activity)

        // Defaults to 0 when the extra is absent. A kind that matches no branch below leaves
        // dataList empty, so the no-unhealthy-data panel is shown.
        kind = this.activity.intent.getIntExtra("data_kind", 0)

        // The cast needs the extra to be present and of type Data; a missing or differently typed
        // extra makes it throw.
        data = this.activity.intent.getSerializableExtra("useEyeDataList") as Data

        // Without valid data, only list_no_data is made visible, and no filtering or adapter setup
        // happens.
        if (!data.isHasValidData) {
            this.view.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.GONE
            this.view.findViewById<RelativeLayout>(R.id.no_unhealthy_data).visibility = View.GONE
            this.view.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.VISIBLE
        } else {

            dataAdapter.dataType = kind

            when (kind) {
                UserChartFragment.DISTANCELIST -> {
                    // Keeps distances below 30 and drops the value -1. For example, 25 is kept
                    // while 30 and -1 are dropped.
                    dataList = data.disDescribeList!!.filter { it.value < 30 && it.value != -1 }.toMutableList()

                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data).setText(R.string.dis_no_unhealthy_data)
                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).text = ""
                }
                UserChartFragment.ANGLELIST -> {
                    // Keeps angles whose magnitude exceeds 15 and drops -181. For example, -20 and
                    // 16 are kept while 15 is dropped.
                    dataList = data.angleDescribeList!!.filter { abs(it.value) > 15 && it.value != -181 }.toMutableList()

                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data).setText(R.string.angle_no_unhealthy_data)
                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).setText(R.string.angle_no_unhealthy_data_two)
                }
                UserChartFragment.INDEXLIST -> {
                    // Keeps index values above 50 and drops -1. For example, 51 is kept and 50 is
                    // dropped.
                    dataList = data.tiredDescribeList!!.filter { it.value > 50 && it.value != -1 }.toMutableList()

                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data).text = "用眼习惯健康，要继续保持哦~"
                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).text = ""
                }
                UserChartFragment.LUXLIST -> {
                    // Keeps lux readings below 200 and drops -1. For example, 150 is kept and 200
                    // is dropped.
                    dataList = data.luxDescribeList!!.filter { it.value < 200 && it.value != -1 }.toMutableList()

                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data).setText(R.string.img_no_unhealthy_data)
                    this.view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).setText(R.string.img_no_unhealthy_data_two)
                }
            }

            // An empty result shows the no-unhealthy-data panel, which carries the texts set in
            // the matching branch above.
            if (dataList.size == 0) {
                this.view.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.GONE
                this.view.findViewById<RelativeLayout>(R.id.no_unhealthy_data).visibility = View.VISIBLE
                this.view.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.GONE
            } else {
                dataAdapter.dataList = dataList
                this.view.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.VISIBLE
                this.view.findViewById<RelativeLayout>(R.id.no_unhealthy_data).visibility = View.GONE
                this.view.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.GONE
                // The layout manager and adapter are attached only in this branch, so an empty or
                // invalid series never binds the adapter.
                this.view.findViewById<RecyclerView>(R.id.all_data_list).layoutManager = LinearLayoutManager(activity)
                this.view.findViewById<RecyclerView>(R.id.all_data_list).adapter = dataAdapter

                dataAdapter.notifyDataSetChanged()
            }
        }
    }
}
