/*
 * Response bean extending BaseBean with one lateinit data field.
 */
package com.pelrorix.module_network.Bean

class UpdataInfoBean : BaseBean() {
    lateinit var data: Data

}
