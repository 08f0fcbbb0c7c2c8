/*
 * Empty BaseBean subclass; only its type sets it apart.
 */
package com.pelrorix.module_network.Bean;

public class EyeInfoPutBean extends BaseBean {
}
