/*
 * Response type wrapping one Data, null if the field was never filled.
 */
package com.pelrorix.module_network.Bean;

public class GeneticInfoGetBean extends BaseBean {

    Data data;

    public Data getData() {
        return data;
    }

}
