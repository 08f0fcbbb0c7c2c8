/*
 * Holds one nullable value property typed as Void, starting as null.
 */
package com.pelrorix.module_utils.CustomizeView

class ChartBean {
    var value: Void? = null
}
