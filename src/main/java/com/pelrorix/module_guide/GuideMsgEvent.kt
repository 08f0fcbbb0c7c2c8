/*
 * Carries one navigation action over EventBus: BACK 0, NEXT 1, FINISH 2.
 */
package com.pelrorix.module_guide

class GuideMsgEvent(val action: Int) {
    companion object {
        val BACK = 0
        val NEXT = 1
        val FINISH = 2
    }
}
