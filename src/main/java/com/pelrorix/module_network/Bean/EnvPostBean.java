/*
 * Subclass of BaseBean with no members of its own.
 */
package com.pelrorix.module_network.Bean;

public class EnvPostBean extends BaseBean {
}
