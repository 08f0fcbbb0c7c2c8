/*
 * Shows one category of collected readings as a scrolling list, reading both the category code and
 * a serialized Data object from the hosting activity's intent. The category code picks which of
 * Data's four describe lists is handed to an AllListAdapter, and the adapter's dataType is set to
 * the same code so that rows are formatted for that category. Data's valid-data flag decides
 * whether the list or the empty placeholder layout is visible.
 */
package com.pelrorix.module_main

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.pelrorix.module_network.Bean.Data

class AllDataFragment : Fragment() {
    /**
     * Created in onViewCreated, so it must not be used before the view exists.
     */
    lateinit var dataAdapter: AllListAdapter
    var kind = 0
    var data =  Data()
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.all_data_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataAdapter =  AllListAdapter(activity as Context)
        // If the intent has no data_kind extra, kind is 0.
        kind = activity!!.intent.getIntExtra("data_kind",0)
        data =  activity!!.intent.getSerializableExtra("useEyeDataList") as Data
        dataAdapter.dataType = kind
        // A kind matching none of the four codes leaves the adapter's initial empty list, so
        // getItemCount returns 0 and no rows appear.
        if (kind==UserChartFragment.DISTANCELIST){
            dataAdapter.dataList = data.disDescribeList
        }else if (kind==UserChartFragment.ANGLELIST){
            dataAdapter.dataList = data.angleDescribeList
        }else if (kind==UserChartFragment.INDEXLIST){
            dataAdapter.dataList = data.tiredDescribeList
        }else if (kind==UserChartFragment.LUXLIST){
            dataAdapter.dataList = data.luxDescribeList
        }
        //没有采集到数据，显示空白
        if (!data.isHasValidData){
            getView().findViewById<RecyclerView>(R.id.all_data_list).visibility = View.GONE
            getView().findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.VISIBLE
        }
        else{
            getView().findViewById<RecyclerView>(R.id.all_data_list).visibility = View.VISIBLE
            getView().findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.GONE
        }
        // The layout manager and adapter are attached whichever view was made visible above, so
        // the list is bound even when it is hidden.
        getView().findViewById<RecyclerView>(R.id.all_data_list).layoutManager = LinearLayoutManager(activity)
        getView().findViewById<RecyclerView>(R.id.all_data_list).adapter = dataAdapter
        dataAdapter.notifyDataSetChanged()
    }
}
