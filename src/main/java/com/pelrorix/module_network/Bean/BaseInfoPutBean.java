/*
 * Adds no members to BaseBean, so responses of this type hold BaseBean fields only.
 */
package com.pelrorix.module_network.Bean;

public class BaseInfoPutBean extends BaseBean {
}
