/*
 * Response bean that adds a lateinit data field to BaseBean's msg and ret.
 */
package com.pelrorix.module_network.Bean

class FwGetBean : BaseBean(){
    lateinit var data: Data
}
