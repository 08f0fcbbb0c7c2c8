/*
 * Response bean: BaseBean's msg and ret plus a lateinit data field.
 */
package com.pelrorix.module_network.Bean

class OnceDailyGetBean : BaseBean(){
    lateinit var data: Data
}
