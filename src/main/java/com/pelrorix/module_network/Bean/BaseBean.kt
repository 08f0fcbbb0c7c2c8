/*
 * Base response bean; msg throws if read unassigned, and ret defaults to 0.
 */
package com.pelrorix.module_network.Bean

open class BaseBean{
   lateinit var msg: String
    var ret: Int = 0
}
