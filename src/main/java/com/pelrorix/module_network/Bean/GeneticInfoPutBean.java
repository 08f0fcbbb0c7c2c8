/*
 * BaseBean subclass that adds nothing; any content comes from BaseBean.
 */
package com.pelrorix.module_network.Bean;

public class GeneticInfoPutBean extends BaseBean {
}
