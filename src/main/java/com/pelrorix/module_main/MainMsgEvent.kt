/*
 * Pairs a Data payload with an action code such as FLASH_DATA.
 */
package com.pelrorix.module_main

import com.pelrorix.module_network.Bean.Data

class MainMsgEvent(val data: Data, val action: Int) {
    companion object {
        val FLASH_DATA = 0
    }
}
