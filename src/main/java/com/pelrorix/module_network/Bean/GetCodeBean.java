package com.pelrorix.module_network.Bean;

/**
 * Response to a verification code request; only the BaseBean fields apply.
 */
public class GetCodeBean extends BaseBean {
}
