package com.pelrorix.module_network.Bean;

/**
 * Response to a login; data carries the token.
 */
public class LoginBean extends BaseBean {

    Data data;

    public Data getData() {
        return data;
    }
}
