/*
 * Declares no fields or methods beyond those inherited from BaseBean.
 */
package com.pelrorix.module_network.Bean;

public class PasswordPutBean extends BaseBean {
}
