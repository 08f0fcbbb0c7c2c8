/*
 * Response type carrying a Data payload, null until the data field is filled.
 */
package com.pelrorix.module_network.Bean;

public class AvatarPostBean extends BaseBean {

    Data data;

    public Data getData() {
        return data;
    }

}
