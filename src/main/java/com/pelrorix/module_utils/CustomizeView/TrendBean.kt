/*
 * Serializable record of one trend sample's readings. It holds times, distance, light, three
 * angles, warning counts, a type and a description. Most fields have internal setters, so only
 * this module may write them. value, valid, time and a few near-look fields are writable from
 * anywhere. BaseChartView plots value and uses valid to choose between a solid and a dashed
 * segment.
 */
package com.pelrorix.module_utils.CustomizeView

import java.io.Serializable

/**
 * Serializable lets instances travel through Java serialization, for example inside an Intent or
 * Bundle.
 */
class TrendBean : Serializable {
    var outsideTime: Int = 0
        internal set
    /**
     * 趋势ID
     */
    var trendId: Int = 0
        internal set
    /**
     * 阅读采集时间
     */
    var readTime: Int = 0
        internal set
    /**
     * 阅读采集距离
     */
    var dis: Int = 0
        internal set
    /**
     * 阅读采集光照
     */
    var lux: Int = 0
        internal set
    /**
     * 角度信息1
     */
    var angleX: Int = 0
        internal set
    /**
     * 角度信息2
     */
    var angleY: Int = 0
        internal set
    /**
     * 角度信息3
     */
    var angleZ: Int = 0
        internal set
    /**
     * 趋势说明
     */
    var describe: String? = null
        internal set
    var isOutside: Int = 0
        internal set
    var nearWorkWarnCount: Int = 0
        internal set
    var invalidNearworkWarnCount: Int = 0
    /**
     * 产生过度阅读禁忌点个数
     */
    var overLookWarnCount: Int = 0
        internal set
    var problemCnt: Int = 0
        internal set
    var nearLookLux: Int = 0
    var judgeReason: Int = 0
        internal set
    /**
     * 趋势类型
     */
    var type: Int = 0
        internal set
    var date: String? = null
        internal set
    /**
     * Plotted value: BaseChartView.drawData clamps it to 0..maxY in place, so drawing rewrites
     * this field.
     */
    var value: Int = 0
    var pointValue: Int = 0
    var nearLookDis: Int = 0
    var nearLookAngleZ: Int = 0
    /**
     * 有效数据标记
     */
    var valid: Boolean = false
    var time: String = ""
}
