/*
 * Pairs a Data payload with an int action, such as FLASH_DATA (0).
 */
package com.pelrorix.module_daily

import com.pelrorix.module_network.Bean.Data

class DailyMsgEvent(val data: Data,val action: Int) {
    companion object {
        val FLASH_DATA = 0
    }
}
