package com.pelrorix.module_ble

import android.app.Activity

import no.nordicsemi.android.dfu.DfuBaseService

/**
 * Service class for DFU Module. A DFU service extension class without a notification target
 * activity.
 */
class DfuService : DfuBaseService() {

    /**
     * Null means tapping a DFU progress notification opens no activity.
     */
    override fun getNotificationTarget(): Class<out Activity>? {
        return null
    }
}
