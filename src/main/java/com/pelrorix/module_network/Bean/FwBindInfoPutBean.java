/*
 * Response type holding a Data; getData() returns it without copying.
 */
package com.pelrorix.module_network.Bean;

public class FwBindInfoPutBean extends BaseBean {

    Data data;

    public Data getData() {
        return data;
    }
}
