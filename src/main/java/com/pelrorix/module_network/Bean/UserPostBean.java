package com.pelrorix.module_network.Bean;

/**
 * Response to a registration; only the BaseBean fields apply.
 */
public class UserPostBean extends BaseBean {
}
