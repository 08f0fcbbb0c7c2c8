/*
 * Empty serializable class with no fields or constructor parameters.
 */
package com.pelrorix.module_network.Bean

import java.io.Serializable

class  OnceDailyDataBean() :
    Serializable
